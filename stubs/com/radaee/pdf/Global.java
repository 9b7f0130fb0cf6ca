// Stand-in for RadaeePDF's com.radaee.pdf.Global: keeps the library settings the app sets; activates no licence and renders nothing.
package com.radaee.pdf;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Library-wide settings. The stand-in holds the values the app writes, keeps a temporary folder in
 * the app's cache directory, and never activates a licence.
 */
public class Global {
    private static final String TAG = "RadaeePDF";

    /** Extra logging of the library when true. */
    public static boolean debug_mode = false;
    /** The stand-in keeps no render cache, so this stays false. */
    public static boolean cacheEnabled = false;

    private static int annotTransparency = 0;
    private static File tmpDir = null;

    /**
     * Prepares the temporary folder. No licence is activated, so this always reports false.
     */
    public static boolean Init(Context context) {
        tmpDir = new File(context.getCacheDir(), "rdtmp");
        if (!tmpDir.isDirectory() && !tmpDir.mkdirs()) {
            Log.w(TAG, "cannot create " + tmpDir);
        }
        Log.w(TAG, "PDF library stand-in: no licence activated, pages are not rendered");
        return false;
    }

    /** Colour (ARGB) used to fill annotations; kept for the views. */
    public static void setAnnotTransparency(int color) {
        annotTransparency = color;
        if (debug_mode) {
            Log.d(TAG, "annotation transparency " + Integer.toHexString(color));
        }
    }

    /** Deletes the files of the temporary folder made by Init. */
    public static void RemoveTmp() {
        if (tmpDir == null) {
            return;
        }
        File[] files = tmpDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.delete()) {
                Log.w(TAG, "cannot delete " + f);
            }
        }
    }
}
