/*
 * Keeps the signed-in user's session values as strings in one private SharedPreferences file,
 * using static methods only. saveData writes a map of key/value pairs in a single batch, getData
 * reads one key with per-key defaults, isSigned checks for the API token, and clearData empties
 * the file. All four go through getUserSharedPreferences, so they share the same store.
 */
package com.evdavia.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringDef;

import com.evdavia.app.EvdaviaApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class User {

    /**
     * A lint-only list of keys accepted by getData. API_TOKEN_KEY_V2 and FACEBOOK_TOKEN_KEY are
     * not in it, so lint flags passing them there, while saveData takes any key.
     */
    @StringDef({ID_KEY, EMAIL_KEY, API_TOKEN_KEY, EVERNOTE_AUTH_TOKEN_KEY,
            EVERNOTE_USER_ID_KEY, ADS_FROM_PARTNER, ACCOUNT_TYPE, FACEBOOK_ID, GOOGLE_ID_KEY, GOOGLE_ID_TOKEN_KEY,
            AUTOMATIC_OFFLINE_CONTENTS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Data {
    }

    public static final String ID_KEY = "user_id";
    public static final String EMAIL_KEY = "user_email";
    public static final String API_TOKEN_KEY = "user_api_token";
    public static final String API_TOKEN_KEY_V2 = "user_api_token_v2";

    public static final String EVERNOTE_AUTH_TOKEN_KEY = "evernote_auth_token";
    public static final String EVERNOTE_USER_ID_KEY = "evernote_user_id";
    public static final String ADS_FROM_PARTNER = "ads_from_partner";

    public static final String AUTOMATIC_OFFLINE_CONTENTS = "automatic_offline_contents";

    public static final String ACCOUNT_TYPE = "account_type";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String FACEBOOK_TOKEN_KEY = "facebook_token";
    public static final String GOOGLE_ID_KEY = "google_id";
    public static final String GOOGLE_ID_TOKEN_KEY = "google_id_token";

    private static final String AUTHENTICATION_PREFS_NAME = "EvdaviaAuthPrefsFile";

    private static SharedPreferences getUserSharedPreferences() {
        // All user keys share this one file, so clearData wipes every one
        // of them.
        return EvdaviaApplication.getInstance().getSharedPreferences(AUTHENTICATION_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Signed in means only that API_TOKEN_KEY has a stored value, so an empty string counts, and
     * API_TOKEN_KEY_V2 is not checked.
     */
    public static boolean isSigned() {
        return getUserSharedPreferences().getString(API_TOKEN_KEY, null) != null;
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so
     * isSigned returns false right after this call.
     */
    public static void clearData() {
        SharedPreferences prefs = getUserSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Keys are written as given, without checking them against Data. Keys absent from the map keep
     * their old values, and a null value removes its key, as putString(key, null) does.
     */
    public static void saveData(Map<String, String> data) {
        SharedPreferences prefs = getUserSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : data.keySet()) {
            editor.putString(key, data.get(key));
        }
        editor.apply();
    }

    /**
     * When unset, ACCOUNT_TYPE gives "DFT", AUTOMATIC_OFFLINE_CONTENTS gives "true", and any other
     * key gives null. The offline flag is then normalised with a case-sensitive match: for
     * example, a stored "true" returns "true", while a stored "TRUE" or "yes" returns "false".
     */
    public static String getData(@Data String key) {
        String defaultValue = null;
        if (ACCOUNT_TYPE.equals(key)) {
            defaultValue = "DFT";
        } else if (AUTOMATIC_OFFLINE_CONTENTS.equals(key)) {
            defaultValue = Boolean.TRUE.toString();
        }
        String data = getUserSharedPreferences().getString(key, defaultValue);
        return AUTOMATIC_OFFLINE_CONTENTS.equals(key) ?
                ("true".equals(data) ? Boolean.TRUE : Boolean.FALSE).toString() : data;
    }
}
