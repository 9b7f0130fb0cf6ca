package com.evdavia.app.helpers;

import android.content.Context;

import com.evdavia.app.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Settings the app reads at run time. Their values are the defaults shipped in the app's resources
 * (there is no remote configuration service here).
 *
 * vcard_fields: for each language code ("en", "pt"), a list of maps from a contact card key (such as
 * "TEL.CELL" or "N.2", see DialogQrCodeVCard) to the label shown for it; the first map holding a key
 * wins. The declared type is the one DialogQrCodeVCard reads; each value really is a
 * List&lt;Map&lt;String, String&gt;&gt;, which is how that dialog casts it.
 */
public class RemoteConfigFacade {

    private static Map<String, Map<String, String>> vCardFields;

    /** Loads the settings; the app calls it once at start. */
    public static synchronized void init(Context context) {
        if (vCardFields == null) {
            vCardFields = readVCardFields(context);
        }
    }

    public static synchronized Map<String, Map<String, String>> getVCardFields(Context context) {
        init(context);
        return vCardFields;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> readVCardFields(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.remote_config_vcard_fields);
             Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"))) {
            return (Map<String, Map<String, String>>) new Gson().fromJson(reader, Map.class);
        } catch (IOException e) {
            Logger.error("Cannot read the contact card labels", e);
            return null;
        }
    }
}
