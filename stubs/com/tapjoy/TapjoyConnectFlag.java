package com.tapjoy;

import java.util.Hashtable;

/** Stand-in for the Tapjoy connect flags. */
public class TapjoyConnectFlag {
    /** No flags (an empty table). */
    public static final Hashtable<String, Object> CONNECT_FLAG_DEFAULTS = new Hashtable<>();

    private TapjoyConnectFlag() {}
}
