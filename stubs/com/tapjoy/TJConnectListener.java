package com.tapjoy;

/** Stand-in for the Tapjoy connect listener. */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
