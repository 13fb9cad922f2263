package de.brimetia.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.brimetia.network.util.Preferences;
import de.brimetia.network.webuntis.ActivityLogin;

/**
 * First-run screen: the user either logs in to WebUntis (ActivityLogin marks the user initialized
 * when the login succeeds) or uses the app without it, which marks the user initialized here.
 */
public class ActivityWelcome extends ColorThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.activity_welcome_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ActivityWelcome.this, ActivityLogin.class),
                        ActivityLogin.loginRequestCode);
            }
        });

        findViewById(R.id.activity_welcome_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.setUserInitialized(ActivityWelcome.this, true);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityLogin.loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
