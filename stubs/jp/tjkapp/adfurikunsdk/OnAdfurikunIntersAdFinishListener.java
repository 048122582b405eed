package jp.tjkapp.adfurikunsdk;

/** Stand-in for the adfurikun interstitial result listener. */
public interface OnAdfurikunIntersAdFinishListener {
    void onAdfurikunIntersAdClose(int index);

    void onAdfurikunIntersAdCustomClose(int index);

    void onAdfurikunIntersAdMaxEnd(int index);

    void onAdfurikunIntersAdSkip(int index);

    void onAdfurikunIntersAdError(int index, int errorCode);
}
