/*
 * When run, opens the app version activity from the activity given at construction. This is the
 * same screen change AppStatusResponseRunnable makes for an unsupported version.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class NextActivityRunnable implements Runnable {

    final GuestAppVersionCallback owner;
    final Activity activity;

    NextActivityRunnable(final GuestAppVersionCallback owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        Shared.callNextActivity(this.activity, AppVersionActivitySumo.class, true);
    }
}
