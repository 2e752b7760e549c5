/*
 * Shared base for the app's screens. On creation it applies the activity's manifest label as the
 * title, marks the GUI active through Shared, dismisses any progress message, hides the keyboard
 * and locks portrait orientation. Back presses use a two-press exit: the first press shows a toast
 * and arms a flag that a delayed task clears after 3000 ms.
 */
package com.ixrinia.liberty.online.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;

import timber.log.Timber;

public abstract class BaseActivitySumo extends AppCompatActivity {
    /**
     * True between a first back press and the delayed reset; a second press while it is true
     * closes the app.
     */
    private boolean doubleBackToExitPressedOnce;

    private void resetTitle() {
        try {
            int labelRes = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA).labelRes;
            // labelRes is 0 when the manifest gives the activity no label resource, so the title
            // is left as it is.
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }
    }

    void hideKeyboard() {
        Shared.hideKeyBoard(this);
    }

    @Override
    public void onBackPressed() {
        try {
            Timber.v("onBackPressed");
            if (this.doubleBackToExitPressedOnce) {
              Timber.v("doubleBackToExitPressedOnce : %s", true);
              Shared.closeApp(this);
              return;
            }
            Timber.v("doubleBackToExitPressedOnce : %s", false);
            this.doubleBackToExitPressedOnce = true;
            Shared.showToastMsg(this, getString(R.string.backPressMsg));
            // A Handler bound to the calling thread's looper resets the flag after 3000 ms, so
            // presses at 0 s and 2 s close the app, while presses at 0 s and 4 s show the toast
            // twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseActivitySumo.this.doubleBackToExitPressedOnce = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetTitle();
        Shared.setGUI(true);
        Shared.dismissProgressMessage(this);
        hideKeyboard();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the pause goes up the chain.
        hideKeyboard();
        super.onPause();
    }
}
