package com.bu.unitedteamfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown after a subscription purchase went through.
 */
public class SuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
    }
}
