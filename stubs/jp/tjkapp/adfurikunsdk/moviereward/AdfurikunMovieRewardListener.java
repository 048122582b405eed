package jp.tjkapp.adfurikunsdk.moviereward;

/** Stand-in for the adfurikun reward movie listener. */
public interface AdfurikunMovieRewardListener {
    void onPrepareSuccess();

    void onStartPlaying(MovieRewardData data);

    void onFinishedPlaying(MovieRewardData data);

    void onFailedPlaying(MovieRewardData data);

    void onAdClose(MovieRewardData data);
}
