/*
 * Base activity for these screens. On creation it resets the title from the manifest label,
 * re-enables the shared GUI state, dismisses any progress message, hides the keyboard and locks
 * portrait. A first back press shows a toast and sets doubleBackToExitPressedOnce, and a Handler
 * clears that flag after three seconds. A second press while the flag is set calls
 * Shared.closeApp. Subclasses call super.onCreate first and use hideKeyboard before starting a
 * login.
 */
package com.telrarex.liberty.online.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.common.Shared;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
abstract public class BaseActivitySumo extends AppCompatActivity {

    private boolean doubleBackToExitPressedOnce;

    /**
     * A labelRes of 0 means the manifest gives this activity no label, so the current title is
     * kept. A lookup failure is only logged.
     */
    private void resetTitle() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            int labelRes = info.labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            Timber.e(nnfe);
        }
    }

    void hideKeyboard() {
        Shared.hideKeyBoard(BaseActivitySumo.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update activity title with latest title (if available)
        resetTitle();
        // Make Sure GUI Always Enable at Activity Start
        Shared.setGUI(true);

        Shared.dismissProgressMessage(this);

        hideKeyboard();

        // Locks every subclass to portrait after the other setup steps have run.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * super.onBackPressed is never called, so back never just finishes the screen. For example,
     * presses at 0s and 2s close the app, while a press at 4s only shows the toast again because
     * the flag was cleared at 3s.
     */
    @Override
    public void onBackPressed() {
        try {
            Timber.v("onBackPressed");

            if (doubleBackToExitPressedOnce) {
                Timber.v("doubleBackToExitPressedOnce : %s", true);
                Shared.closeApp(BaseActivitySumo.this);
                return;
            } else {
                Timber.v("doubleBackToExitPressedOnce : %s", false);
                this.doubleBackToExitPressedOnce = true;
                Shared.showToastMsg(this, getString(R.string.backPressMsg));
            }

            // Each first press posts its own reset, which runs on this thread's looper 3000 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        doubleBackToExitPressedOnce = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard before the activity loses focus, then passes on to the framework's
     * onPause.
     */
    @Override
    protected void onPause() {
        hideKeyboard();
        super.onPause();
    }
}
