package com.evdavia.app.helpers;

public class Constants {

    /* *************************************************************
     * app constants
     * ************************************************************* */

    /**
     * relative path of the documents folder at the android filesystem,
     * so they can be stored to be accessed later offline
     */
    public static final String DOCUMENTS_PATH = "docs";

    /**
     * relative path of the zipped files folder at the android filesystem,
     * so they can be stored to be accessed later offline
     */
    public static final String ZIPPEDS_PATH = "zips";

    /* *************************************************************
     * external links constants
     * ************************************************************* */

    /**
     * Firebase analytics events
     */
    public static final String FIREBASE_EVENT_BOOKMARK_TAP     = "bookmark_tap";
    /**
     * Analytics event names; changing one starts a new series in Firebase and splits the existing
     * data.
     */
    public static final String FIREBASE_EVENT_BOOKMARK_AUTOMATIC = "bookmark_auto";
    public static final String FIREBASE_EVENT_BOOKMARK_BUTTON = "bookmark_button";
    public static final String FIREBASE_EVENT_START_DOWNLOAD   = "start_download";
    public static final String FIREBASE_EVENT_OPEN_DOC   ="open_doc";
    public static final String FIREBASE_EVENT_CLOSE_DOC   ="close_doc";
    public static final String FIREBASE_EVENT_HOME_BUTTON     = "home_button";
    public static final String FIREBASE_EVENT_WEB_FROM_READER    = "click_web_link_from_reader";
    public static final String FIREBASE_EVENT_VIDEO_FROM_READER  = "click_video_link_from_reader";
    public static final String FIREBASE_EVENT_STORE_FROM_READER  = "click_store_link_from_reader";
    public static final String FIREBASE_EVENT_PIN_FROM_READER    = "offline_enabled_from_reader";
    public static final String FIREBASE_EVENT_UNPIN_FROM_READER  = "offline_disabled_from_reader";
    public static final String FIREBASE_EVENT_CLICK_NOTES        = "open_notes_from_reader";
    public static final String FIREBASE_EVENT_EXPORT_DONE        = "export_phone_contact";
    public static final String FIREBASE_EVENT_CLICK_EXPORT  = "click_export_phone_contact";

    /**
     * Vendor web page
     */
    public static final String EVDAVIA_WEB_PAGE = "https://vendor-site.example/";

    /**
     * Vendor terms and conditions web page
     */
    public static final String EVDAVIA_TERMS_CONDITIONS =
            EVDAVIA_WEB_PAGE + "tc/";

    /**
     * Vendor change password web page
     */
    public static final String EVDAVIA_CHANGE_PASSWORD_URL =
            "https://www.vendor-site.example/account/password/reset/";

    /**
     * Holder of constants only; never instantiated.
     */
    private Constants() {

    }
}
