/*
 * On creation, the activity logs its launching intent, runs the inherited setup, and then sets an
 * analytics user property naming this app.
 */
package jp.co.evmeto.maoujou4;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.evmeto.appcore.Utils;

public class MainActivity extends jp.co.evmeto.appcore.MainActivity {
    private static String TAG = "app/MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The null check makes the trace read "null" rather than calling toString on a missing
        // intent.
        Utils.trace(TAG, "onCreate(" + ( getIntent() != null ? getIntent().toString() : "null" ) + ")" );
        
        super.onCreate(savedInstanceState);

        // This is an inherited field, assigned here only after super.onCreate returns.
        firebase_analytics = FirebaseAnalytics.getInstance(this);
        firebase_analytics.setUserProperty( "appname", "maoujou4 Android" );		
    }
}
