/*
 * Fetches the Firebase Cloud Messaging registration token asynchronously and passes it to a
 * caller-supplied listener, which receives exactly one callback, success or failure. A null
 * listener is allowed and simply gets nothing.
 */
package com.ixrinia.liberty.online.utils;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseUtil {

    public interface TokenRetrievalListener {
        void onTokenRetrieved(String token);
        void onTokenRetrievalFailed(Exception exception);
    }

    public static void getFCMDeviceToken(TokenRetrievalListener listener) {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        // A successful task whose result is null takes the failure branch. That
                        // task carries no exception, so the listener receives null.
                        if (task.isSuccessful() && task.getResult() != null) {
                            String token = task.getResult();
                            if (listener != null) {
                                listener.onTokenRetrieved(token);
                            }
                        } else {
                            Exception exception = task.getException();
                            if (listener != null) {
                                listener.onTokenRetrievalFailed(exception);
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while starting the request, before any task exists, and
            // reports them through the same failure callback.
            Log.e("FirebaseUtil", "Failed to get FCM device token: " + e.getMessage());
            if (listener != null) {
                listener.onTokenRetrievalFailed(e);
            }
        }
    }
}
