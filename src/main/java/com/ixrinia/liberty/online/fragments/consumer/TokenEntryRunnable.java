/*
 * Carries a token entry request and, when run, hands UI work to the fragment's activity thread,
 * then dismisses the progress message.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.Activity;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;

import java.util.Objects;

class TokenEntryRunnable implements Runnable {
    final ConsumerEnterTokenFragment fragment;
    final String token;
    final Enums.TokenSource source;
    final String meterNumber;

    TokenEntryRunnable(ConsumerEnterTokenFragment fragment, String token, Enums.TokenSource source, String meterNumber) {
        this.fragment = fragment;
        this.token = token;
        this.source = source;
        this.meterNumber = meterNumber;
    }

    @Override
    public void run() {
        try {
            Activity activity = fragment.getActivity();
            // runOnUiThread only posts when called off the UI thread. In that case the dismissal
            // below can run before the posted work, and a detached fragment makes requireNonNull
            // throw into the catch.
            Objects.requireNonNull(activity).runOnUiThread(new ConsumerEnterTokenFragment$12$1(this));
            Shared.dismissProgressMessage(fragment.getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
