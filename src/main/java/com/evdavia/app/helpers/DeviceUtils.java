package com.evdavia.app.helpers;

import android.content.Context;

import java.util.Locale;

public class DeviceUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The device's language code, such as "en" or "pt".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
