package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Google Analytics hit builders. */
public class HitBuilders {
    private HitBuilders() {}

    /** Builds an event hit: keys "category", "action", "label" in the order they were set. */
    public static class EventBuilder {
        private static final String TAG = "EventBuilder";
        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder() {}

        public EventBuilder setCategory(String category) {
            Log.i(TAG, "setCategory " + category);
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            Log.i(TAG, "setAction " + action);
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            Log.i(TAG, "setLabel " + label);
            hit.put("label", label);
            return this;
        }

        /** Returns a copy of the hit. */
        public Map<String, String> build() {
            Log.i(TAG, "build " + hit);
            return new LinkedHashMap<>(hit);
        }
    }
}
