package com.ixrinia.liberty.online;

/**
 * Build settings of the app. An Android Gradle build generates this class; the Maven build keeps
 * it as a plain class.
 */
public final class BuildConfig {
    public static final String FLAVOR = "production";
}
