/*
 * Keeps strings, booleans and Gson-encoded objects in one EncryptedSharedPreferences file,
 * "sumo_oauth_pref", whose keys are encrypted with AES256-SIV and values with AES256-GCM under a
 * master key from MasterKeys. Each accessor reopens that file through getEncryptedSharedPref with
 * the context fixed by getInstance, except saveApiUrl, getApiUrl and getHubUrl, which use the
 * context passed to them. When the file cannot be opened, writes are dropped and reads fall back
 * to null, false or a default URL. The object getters decode the JSON written by the matching add
 * methods.
 */
package com.zalberel.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.common.Constants;
import com.zalberel.webAPI.model.ConsumerAppDTO;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;
import com.zalberel.webAPI.model.LTCTUserInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;

import timber.log.Timber;

public class TelrarexSharedPreferenceHelper {

    /**
     * Created by the first getInstance call and returned unchanged by every later one.
     */
    private static TelrarexSharedPreferenceHelper instance = null;
    private static final String sharedPrefName = "sumo_oauth_pref";
    /**
     * Application context chosen in getInstance, used by every accessor that takes no context
     * argument.
     */
    private final Context context;

    private TelrarexSharedPreferenceHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds a new EncryptedSharedPreferences handle on each call instead of caching one. Returns
     * null for a null context or when setup throws GeneralSecurityException or IOException, which
     * is why every caller checks for null first.
     */
    private SharedPreferences getEncryptedSharedPref(Context context) {
        if (context == null) {
            Log.d("SharedPref", "Context is null, returning null SharedPreferences.");
            return null;
        }
        try {
            // MasterKeys.getOrCreate generates the AES256-GCM master key in the Android Keystore
            // on first use and returns the existing key's alias afterwards; values written earlier
            // decrypt only with that same key.
            return EncryptedSharedPreferences.create(
                    sharedPrefName,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            Log.d("SharedPref", "Error creating EncryptedSharedPreferences", e);
            return null;
        }
    }

    /**
     * Lazily built singleton. The application context of the context passed on the first call is
     * kept for the life of the instance (the application's when that call has none, as from a
     * fragment not yet attached), and contexts passed on later calls are ignored.
     */
    public static TelrarexSharedPreferenceHelper getInstance(Context context) {
        if (instance == null) instance = new TelrarexSharedPreferenceHelper(context != null ? context.getApplicationContext() : SumoProgram.getInstance());
        return instance;
    }

    /**
     * Stores a string under key; apply queues the disk write and returns without waiting. Runtime
     * exceptions are logged and rethrown.
     */
    public void add(String key, String value) {
        try {
            SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
            if (encryptedSherPref != null) {
                encryptedSherPref.edit().putString(key, value).apply();
                Log.d("SharedPreferenceHelper : Added key : %s", key);
            } else {
                Log.d("SharedPreferenceHelper : Try to add key : ", key + " but shared pref is NULL");
            }
        } catch (Exception e) {
            Log.d("ex>>>>>>", "SharedPreferenceHelper: Add: Exception: %s");
            throw e;
        }
    }

    /**
     * Encodes obj as JSON with Gson and stores the text for getLTCTUser to decode. A null obj is
     * stored as the text "null", which reads back as null. Nothing is logged when the file is
     * unavailable.
     */
    public void addLTCTUser(String key, LTCTUserInfo obj) {
        try {

            Gson gson = new Gson();
            String json = gson.toJson(obj);
            SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
            if (encryptedSherPref != null) {
                encryptedSherPref.edit().putString(key, json).apply();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same JSON round trip as addLTCTUser for a ConsumerAppDTO, decoded again by getObj.
     */
    public void addObj(String key, ConsumerAppDTO obj) {
        try {

            Gson gson = new Gson();
            String json = gson.toJson(obj);
            SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
            if (encryptedSherPref != null) {
                encryptedSherPref.edit().putString(key, json).apply();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Stores a boolean for getValueBoolean; failures are logged and rethrown as in add.
     */
    public void addBooleanValue(String key, boolean value) {
        try {
            SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
            if (encryptedSherPref != null) {
                encryptedSherPref.edit().putBoolean(key, value).apply();
                Log.d("SharedPreferenceHelper : Added key : %s", key);
            } else {
                Log.d("SharedPreferenceHelper : Try to add key : ", key + " but shared pref is NULL");
            }
        } catch (Exception e) {
            Log.d("ex>>>>>>", "SharedPreferenceHelper: Add: Exception: %s");
            throw e;
        }
    }

    /**
     * Returns null both when key was never written and when the file cannot be opened.
     */
    public String getValue(String key) {
        SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
        if (encryptedSherPref != null)
            return encryptedSherPref.getString(key, null);
        else
            return null;
    }

    /**
     * Same lookup as getValue; the key passed in, not the method, decides which stored value comes
     * back.
     */
    public String getMeterNumber(String key) {
        SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
        if (encryptedSherPref != null)
            return encryptedSherPref.getString(key, null);
        else
            return null;
    }

    public String getConsumerNumber(String key) {
        SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
        if (encryptedSherPref != null)
            return encryptedSherPref.getString(key, null);
        else
            return null;
    }

    /**
     * An absent key and an unavailable file both give false, so callers cannot tell them from a
     * stored false.
     */
    public boolean getValueBoolean(String key) {
        SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
        if (encryptedSherPref != null)
            return encryptedSherPref.getBoolean(key, false);
        else
            return false;
    }

    /**
     * Removing a key that is absent leaves the file unchanged. Failures are logged with the key
     * and rethrown.
     */
    public void remove(String key) {
        try {
            SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
            if (encryptedSherPref != null) {
                encryptedSherPref.edit().remove(key).apply();
                Log.d("SharedPreferenceHelper", String.format("Removed key: %s", key));
            } else {
                Log.d("SharedPreferenceHelper", String.format("Attempted to remove key: %s, but SharedPreferences is NULL", key));
            }
        } catch (Exception e) {
            Log.e("SharedPreferenceHelper", "Exception while removing key: " + key, e);
            throw e;
        }
    }

    public ConsumerAppDTO getObj(String key) {
        SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
        if (encryptedSherPref == null)
            return null;
        // An absent key yields "", which Gson decodes to null, so a missing entry returns null
        // instead of throwing; text that is not valid JSON makes fromJson throw
        // JsonSyntaxException.
        String obj = encryptedSherPref.getString(key, "");
        Gson gson = new Gson();
        ConsumerAppDTO consumerData = gson.fromJson(obj, ConsumerAppDTO.class);
        return consumerData;
    }

    /**
     * Decodes the JSON written by addLTCTUser, with the same empty-string handling as getObj.
     */
    public LTCTUserInfo getLTCTUser(String key) {
        SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
        if (encryptedSherPref == null)
            return null;
        String obj = encryptedSherPref.getString(key, "");
        Gson gson = new Gson();
        LTCTUserInfo consumerData = gson.fromJson(obj, LTCTUserInfo.class);
        return consumerData;
    }

    /**
     * Same write as add without the success log.
     */
    public void addConsumerNumber(String key, String value) {
        try {
            SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
            if (encryptedSherPref != null) encryptedSherPref.edit().putString(key, value).apply();
            else
                Log.d("SharedPreferenceHelper : Try to add key : ", key + " but shared pref is NULL");
        } catch (Exception e) {
            Log.d("ex>>>>>>", "SharedPreferenceHelper: Add: Exception: %s");
            throw e;
        }
    }

    public void addMeterNumber(String key, String value) {
        try {
            SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
            if (encryptedSherPref != null) encryptedSherPref.edit().putString(key, value).apply();
            else
                Log.d("SharedPreferenceHelper : Try to add key : ", key + " but shared pref is NULL");
        } catch (Exception e) {
            Log.d("ex>>>>>>", "SharedPreferenceHelper: Add: Exception: %s");
            throw e;
        }
    }

    /**
     * Opens the file with the context argument, not the stored one, so a null context stores
     * nothing.
     */
    public void saveApiUrl(Context context, String apiUrl, String key) {
        SharedPreferences sharedPreferences = getEncryptedSharedPref(context);
        if (sharedPreferences == null)
            return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, apiUrl);
        editor.apply();
    }

    /**
     * Falls back to Constants.getPortalApiUrl when the file cannot be opened or the key was never
     * written; a stored empty string is returned as is.
     */
    public String getApiUrl(Context context, String key) {
        String apiUrlDefault = Constants.getPortalApiUrl();

        SharedPreferences sharedPreferences = getEncryptedSharedPref(context);
        if (sharedPreferences == null)
            return apiUrlDefault;
        // A separate read with "" as default, used only for the verbose log line.
        Timber.v("API url is %s :", sharedPreferences.getString(key, ""));
        return sharedPreferences.getString(key, apiUrlDefault);
    }

    /**
     * Read from the fixed key AppConstants.KEY_SIGNALR_API_URL. The default applies when that
     * key has never been written or the file cannot be opened.
     */
    public String getHubUrl(Context context) {
        String hubUrlDefault = Constants.getServerHost();
        SharedPreferences sharedPreferences = getEncryptedSharedPref(context);
        if (sharedPreferences == null)
            return hubUrlDefault;
        return sharedPreferences.getString(AppConstants.KEY_SIGNALR_API_URL, hubUrlDefault);
    }

    /**
     * Encodes obj for getCustomerDetails; nothing is written or logged when the file cannot be
     * opened, and exceptions propagate.
     */
    public void addCustomerDetailsObj(String key, CustomerDetailsResponseData obj) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(obj);
            SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
            if (encryptedSherPref != null) {
                encryptedSherPref.edit().putString(key, json).apply();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Decodes the JSON from addCustomerDetailsObj; an absent key gives null, as in getObj.
     */
    public CustomerDetailsResponseData getCustomerDetails(String key) {
        SharedPreferences encryptedSherPref = getEncryptedSharedPref(context);
        if (encryptedSherPref == null)
            return null;
        String obj = encryptedSherPref.getString(key, "");
        Gson gson = new Gson();
        CustomerDetailsResponseData consumerData = gson.fromJson(obj, CustomerDetailsResponseData.class);
        return consumerData;
    }
}
