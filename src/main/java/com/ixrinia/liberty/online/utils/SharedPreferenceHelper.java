/*
 * Stores and reads string values, and a ConsumerAppDTO as Gson JSON, in an encrypted
 * SharedPreferences file named "sumo_oauth_pref", under keys the caller supplies. One lazily
 * created instance keeps the Context from the first getInstance call. Each read or write opens the
 * encrypted preferences again through getEncryptedSharedPref. When that returns null, writes are
 * skipped and reads return null. Writes use apply(), so they finish asynchronously. The
 * consumer-number, meter-number and generic methods all share the same file, so a key written by
 * one is readable by the others.
 */
package com.ixrinia.liberty.online.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Objects;

public class SharedPreferenceHelper {
    /**
     * Set by the first getInstance call and never replaced, so any context passed to a later call
     * is ignored.
     */
    private static SharedPreferenceHelper instance;
    private static final String sharedPrefName = "sumo_oauth_pref";
    private final Context context;

    private SharedPreferenceHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the preferences on every call. The master key is created in the Android Keystore on
     * first use and reused after that. Keys are encrypted with AES256-SIV, which is deterministic,
     * so the same key name always finds the same entry. Values are encrypted with AES256-GCM. A
     * security or I/O failure is printed and turned into null, which every caller checks.
     */
    private SharedPreferences getEncryptedSharedPref(Context context) {
        try {
            return EncryptedSharedPreferences.create(
                    sharedPrefName,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    Objects.requireNonNull(context),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the context only when no instance exists yet. After that it returns the stored instance
     * whatever is passed.
     */
    public static SharedPreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceHelper(context);
        }
        return instance;
    }

    /**
     * The helper over the application's context.
     */
    public static SharedPreferenceHelper getInstance() {
        // If an instance already exists, the application context fetched here is not used.
        return getInstance(SumoProgram.getInstance().getApplicationContext());
    }

    /**
     * If the preferences are unavailable, only a debug log is written and the value is dropped. A
     * runtime exception is logged and rethrown to the caller.
     */
    public void add(String key, String value) {
        try{
            SharedPreferences sharedPref = getEncryptedSharedPref(context);
            if (sharedPref != null) {
                sharedPref.edit().putString(key, value).apply();
                Log.d("SharedPreferenceHelper : Added key : %s", key);
            } else Log.d("SharedPreferenceHelper : Try to add key : ", key + " but shared pref is NULL");
        }catch (Exception ex){
            Log.d("ex>>>>>>", "SharedPreferenceHelper: Add: Exception: %s");
            throw ex;
        }
    }

    // Methods for consumer number and meter number
    public void addConsumerNumber(String key, String value) {
        try {
            SharedPreferences sharedPref = getEncryptedSharedPref(context);
            if (sharedPref != null) {
                sharedPref.edit().putString(key, value).apply();
            } else {
                Log.d("SharedPreferenceHelper : Try to add key : ", key + " but shared pref is NULL");
            }
        } catch (Exception ex) {
            Log.d("ex>>>>>>", "SharedPreferenceHelper: Add: Exception: %s");
            throw ex;
        }
    }

    public void addMeterNumber(String key, String value) {
        try {
            SharedPreferences sharedPref = getEncryptedSharedPref(context);
            if (sharedPref != null) {
                sharedPref.edit().putString(key, value).apply();
            } else {
                Log.d("SharedPreferenceHelper : Try to add key : ", key + " but shared pref is NULL");
            }
        } catch (Exception ex) {
            Log.d("ex>>>>>>", "SharedPreferenceHelper: Add: Exception: %s");
            throw ex;
        }
    }

    /**
     * Gson serialises the whole DTO to a JSON string, so getObj with the same key can rebuild it.
     * If the preferences are unavailable, nothing is written and nothing is logged.
     */
    public void addObj(String key, ConsumerAppDTO obj) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(obj);
            SharedPreferences sharedPref = getEncryptedSharedPref(context);
            if (sharedPref != null) {
                sharedPref.edit().putString(key, json).apply();
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public String getConsumerNumber(String key) {
        SharedPreferences sharedPref = getEncryptedSharedPref(context);
        String value = null;
        if (sharedPref != null) {
            value = sharedPref.getString(key, null);
        }
        return value;
    }

    public String getMeterNumber(String key) {
        SharedPreferences sharedPref = getEncryptedSharedPref(context);
        String value = null;
        if (sharedPref != null) {
            value = sharedPref.getString(key, null);
        }
        return value;
    }

    /**
     * A missing key yields "", and Gson parses empty input to null, so an absent entry returns
     * null rather than throwing.
     */
    public ConsumerAppDTO getObj(String key) {
        SharedPreferences sharedPref = getEncryptedSharedPref(context);
        if (sharedPref == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = sharedPref.getString(key, "");
        ConsumerAppDTO obj = gson.fromJson(json, ConsumerAppDTO.class);
        return obj;
    }

    /**
     * Returns null both when the key is absent and when the encrypted preferences could not be
     * opened.
     */
    public String getValue(String key) {
        SharedPreferences sharedPref = getEncryptedSharedPref(context);
        String value = null;
        if (sharedPref != null) {
            value = sharedPref.getString(key, null);
        }
        return value;
    }

    /**
     * Removing a key that is not present changes nothing.
     */
    public void remove(String key) {
        try {
            SharedPreferences sharedPref = getEncryptedSharedPref(context);
            if (sharedPref != null) {
                sharedPref.edit().remove(key).apply();
            }
        } catch (Exception ex) {
            throw ex;
        }
    }
}
