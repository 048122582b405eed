package jp.tjkapp.adfurikunsdk.moviereward;

/** Stand-in for the data reported with a reward movie. */
public class MovieRewardData {
    public String adnetworkKey;
    public String adnetworkName;

    public MovieRewardData() {}

    public MovieRewardData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }
}
