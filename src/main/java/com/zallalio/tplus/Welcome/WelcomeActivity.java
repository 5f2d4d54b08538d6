package com.zallalio.tplus.Welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zallalio.tplus.R;

/**
 * The intro screen: what the app is for, and a button that closes it. MainActivity opens it on
 * the first run and from the menu's "get started".
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        findViewById(R.id.welcome_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
