package com.ixrinia.liberty.online;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.oauth.SumoOAuthClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import keystore.StandInKeyStore;

/**
 * What a phone does before the app's code runs and Robolectric does not: the Android Keystore
 * provider (its stand-in), the manifest's Firebase init provider, and Retrofit's Android platform,
 * which hands callbacks to the main looper (Retrofit picks it from "java.vm.name", which is not
 * "Dalvik" here; OkHttp reads the same name, so its platform is set up first, as the JVM's).
 * Each test is a new start of the app: no user cached from another test's database, and no OAuth
 * token from another test's server.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void start() {
        StandInKeyStore.install();
        AppController.ResetAppUser(true);
        BaseSessionActivity.clearExternalAppVariables();   // a new process holds no other app's call
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class,
                    "com.ixrinia.liberty.online.firebaseinitprovider");
        }
        try {
            okhttp3.internal.platform.Platform.get();
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            Class<?> platform;
            try {
                platform = Class.forName("retrofit2.Platform", true, TestHost.class.getClassLoader());
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            Field current = platform.getDeclaredField("PLATFORM");
            current.setAccessible(true);
            if (!current.get(null).getClass().getName().endsWith("$Android")) {
                throw new IllegalStateException("Retrofit was used before TestHost.start()");
            }
            for (String name : new String[]{"accessToken", "tokenType"}) {
                Field token = SumoOAuthClient.class.getDeclaredField(name);
                token.setAccessible(true);
                token.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
