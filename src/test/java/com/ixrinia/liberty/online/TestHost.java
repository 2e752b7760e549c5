package com.ixrinia.liberty.online;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import keystore.StandInKeyStore;

/**
 * What a phone does before the app's code runs and Robolectric does not: the Android Keystore
 * provider (its stand-in) and the manifest's Firebase init provider.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void start() {
        StandInKeyStore.install();
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class,
                    "com.ixrinia.liberty.online.firebaseinitprovider");
        }
    }
}
