package com.bu.unitedteamfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bu.unitedteamfree.data.SessionManager;
import com.bu.unitedteamfree.data.UserDto;

/**
 * The launcher: a banned or unapproved user stays here and is told why; anyone else goes on to
 * the tabs.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        UserDto userDto = new SessionManager(getApplicationContext()).getUserDetails();
        TextView tvSplashMessage = findViewById(R.id.tvSplashMessage);
        if (userDto.isBanned()) {
            tvSplashMessage.setText(R.string.account_banned);
        } else if (!userDto.isApprove()) {
            tvSplashMessage.setText(R.string.account_not_approved);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
