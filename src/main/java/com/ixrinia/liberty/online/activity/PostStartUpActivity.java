/*
 * Splash screen that, when a network is available, waits 2.5 seconds and then opens the consumer
 * login screen. Without a network it shows a prompt whose action recreates the activity, which
 * runs the check again. The delayed task is posted on a Handler field so that onDestroy can drop
 * it.
 */
package com.ixrinia.liberty.online.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

public class PostStartUpActivity extends AppCompatActivity {

    public static SharedPreferences settings = null;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sumo_splashscreen);

        boolean isNetwork = Utils.isNetworkAvailable(PostStartUpActivity.this);
        // Mode 0 equals Context.MODE_PRIVATE; the public static field lets other classes reach
        // these preferences once this screen has created it.
        settings = getSharedPreferences("PREFS_NAME", 0);

        // Without a network the user is asked to enable it, as the start screen does, and OK checks
        // again by making this screen anew.
        if(isNetwork) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callConsumerLoginPage();
                }
            }, 2500);
        } else {
            Shared.displayErrorPrompt(this, getString(R.string.enable_internet), new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing the pending 2500 ms post stops the login screen from being started after
            // this activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void callConsumerLoginPage()
    {
        Intent event = new Intent(this, LoginConsumerActivitySumo.class);
        // This activity is not finished, so it stays on the back stack beneath the login screen.
        startActivity(event);
    }
}
