package com.mibefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.MibeFen;

/**
 * The example app's screen: on create it starts MibeFen with the app's API key and logs the
 * result. The key comes with the launch intent; without one the app uses its demo key.
 */
public class ExampleActivity extends Activity {

    public static final String EXTRA_API_KEY = "api_key";
    public static final String DEMO_API_KEY = "demo-api-key";
    public static final String TAG = "MibeFenExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String apiKey = getIntent().getStringExtra(EXTRA_API_KEY);
        if (apiKey == null) {
            apiKey = DEMO_API_KEY;
        }
        AHSdkConfiguration configuration = new AHSdkConfiguration.Builder(apiKey).build();
        Log.i(TAG, "MibeFen.initialize with API key " + apiKey);
        MibeFen.initialize(this, configuration, () -> Log.i(TAG, "onSuccess"));
    }
}
