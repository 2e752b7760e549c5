/*
 * Base for the app's activities: onCreate installs a LoggingExceptionHandler, locks the screen to
 * portrait, builds a Shared helper and checks that the device clock is set automatically. The same
 * clock check runs again in onRestart and onResume, so a user who changes the time setting while
 * the app is in the background gets the error page on return.
 */
package com.gartenix.liberty.online.Activity.Base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenix.liberty.online.Handler.LoggingExceptionHandler;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;

public abstract class BaseActivity extends AppCompatActivity {

    Shared shared;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoggingExceptionHandler(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        shared= new Shared(this);
        // Runs after the handler and Shared helper are set up, so a subclass's onCreate only
        // continues once this check has run.
        if(!Common.isTimeAutomatic(this)){
            Common common = new Common();
            common.showTimeChangeErrorPage(this);
        }

    }
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(!Common.isTimeAutomatic(this)){
            Common common = new Common();
            common.showTimeChangeErrorPage(this);
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        if(!Common.isTimeAutomatic(this)){
            Common common = new Common();
            common.showTimeChangeErrorPage(this);
        }
    }
}
