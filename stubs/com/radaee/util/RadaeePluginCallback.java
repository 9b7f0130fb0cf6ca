// Stand-in for RadaeePDF's com.radaee.util.RadaeePluginCallback: records the reader's life-cycle steps and page for a plugin host; no host is attached in this app.
package com.radaee.util;

import android.util.Log;

/**
 * Hooks a plugin host can follow. The stand-in keeps the reader state and logs each step.
 */
public class RadaeePluginCallback {
    private static final String TAG = "RadaeePluginCallback";
    private static RadaeePluginCallback instance;

    private boolean readerShown = false;
    private int currentPage = 0;

    private RadaeePluginCallback() {
    }

    public static synchronized RadaeePluginCallback getInstance() {
        if (instance == null) {
            instance = new RadaeePluginCallback();
        }
        return instance;
    }

    public void willShowReader() {
        Log.d(TAG, "will show reader");
    }

    public void didShowReader() {
        readerShown = true;
        Log.d(TAG, "did show reader");
    }

    public void willCloseReader() {
        Log.d(TAG, "will close reader, shown=" + readerShown + ", page=" + currentPage);
    }

    public void didCloseReader() {
        readerShown = false;
        currentPage = 0;
        Log.d(TAG, "did close reader");
    }

    public void didChangePage(int pageno) {
        currentPage = pageno;
        Log.d(TAG, "page " + pageno);
    }
}
