/*
 * Static helpers with no shared state: input checks for emails, passwords, URLs and phone numbers;
 * routing of a tapped URL; checks for downloaded files in app-private folders; and small
 * conversions for JSON, vCards, clipboard text and version strings. handleUrl ties the URL checks
 * together, and their order decides which route a URL takes. A few methods return fixed build
 * values.
 */
package com.evdavia.app.helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.activity.MainActivity;
import com.evdavia.app.view.util.ViewHelper;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelperFunctions {

    /**
     * Private so the class cannot be instantiated.
     */
    private HelperFunctions() {
    }

    public static boolean isValidEmail(String email) {
        String EMAIL_REGEX = "\\A\\p{ASCII}*\\z";
        // First pass rejects any non-ASCII character anywhere in the input; a null email throws
        // here.
        if (!email.matches(EMAIL_REGEX)) return false;
        // Needs dot-separated local atoms, then at least one domain label followed by a dot, with
        // no label starting or ending in a hyphen; so "x@y" fails because it has no dot after the
        // @.
        EMAIL_REGEX = "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";
        Pattern pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean isValidPassword(String password) {
        boolean result = true;
        // Only null or empty is rejected; a password of spaces passes.
        if (password == null || "".equals(password)) result = false;
        return result;
    }

    public static boolean isValidURL(String url) {
        boolean result = true;
        if (url == null ||
            (!URLUtil.isNetworkUrl(url) &&
                !url.startsWith("www.") &&
                !url.startsWith("tel:") &&
                !url.startsWith("mailto:"))) result = false;
        return result;
    }

    public static boolean isValidMCUrl(String url) {
        // The host fragment may appear anywhere in the string, not only in the host part.
        return isValidURL(url) && (url.contains("short-codes.example/"));
    }

    public static boolean isValidSeppoIoUrl(String url) {
        return isValidURL(url) && (url.contains("seppo.io/"));
    }

    public static boolean isValidGlideAppIoUrl(String url) {
        return isValidURL(url) && (url.contains("glideapp.io/"));
    }

    public static boolean isWebViewSupportedURL(String url) {
        // The first check runs without a null guard, so a null url throws here.
        return HelperFunctions.isValidEvdaviaRelatedURL(url) || HelperFunctions.isValidSeppoIoUrl(url) || HelperFunctions.isValidGlideAppIoUrl(url);
    }

    public static String getTruncatedUrlIfNeeded(String str, int maxSize) {
        // With maxSize 5, "abcdefg" gives "abcde...", so the result can be up to maxSize + 3
        // characters long.
        return str.length() > maxSize ? str.substring(0, maxSize) + "..." : str;
    }

    public static String getMCCode(String url) {
        // The code is the last path segment; split drops trailing empty strings, so "a/b/" still
        // gives "b".
        String[] values = url.split("/");
        return values[values.length - 1];
    }

    public static String getMCCodeFromTopic(String topic) {
        // Text after the last "evdavia-", for example "evdavia-ABC" gives "ABC"; without the
        // prefix the whole topic comes back.
        String[] values = topic.split(EvdaviaDocument.FIREBASE_TOPIC_PREFIX);
        return values[values.length - 1];
    }

    public static String getAndroidVersion() {

        // Gives for example "Android SDK: 30 (11)".
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";

    }

    /**
     * Return useragent string for any calls made.
     * <p>
     * Format: <flavor>/<version> - (<package_id>; <android>)
     * <version> is composed by versionName(versionCode)
     * <android> is Android SDK: X (release)
     *
     * @return String representation of the UserAgent
     */
    public static String httpUserAgent() {
        return "bnibrasil/1.23.0(302) - (com.evdavia.bnibrasil; " + HelperFunctions.getAndroidVersion() + ")";
    }

    public static boolean isInternetConnectionAvailable() {

        // Uses the application context, so it works without an Activity; it returns false when no
        // network is active or the active one is not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) EvdaviaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    public static int getCurrentTimestamp() {

        long millis = new Date().getTime();
        // Seconds since the epoch, with the fraction dropped before the cast to int.
        return (int) (millis / 1000);
    }

    public static boolean isValidWebsite(String target) {
        return URLUtil.isHttpUrl(target) || URLUtil.isHttpsUrl(target);
    }

    public static boolean isValidMobile(String phone) {
        boolean check;
        if (!Pattern.matches("[a-zA-Z]", phone)) {
            // Input shorter than 10 characters is rejected before the platform phone pattern is
            // tried, so "12345" gives false.
            if (phone.length() < 10) {
                check = false;
            } else check = Patterns.PHONE.matcher(phone).matches();
        } else {
            check = false;
        }
        return check;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = activity.getCurrentFocus();
        // Falls back to a new View when nothing has focus, so the call still has a view to take a
        // token from.
        if (v == null)
            v = new View(activity);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean isValidEvdaviaRelatedURL(String url) {
        // A plain substring test anywhere in the URL; a null url throws.
        return url.contains("firebaseapp.com") || url.contains("webapp.codes.example");
    }

    public static boolean PDFExists(Activity activity, EvdaviaDocument evdaviaDocument) {
        // Downloaded documents are kept in the private "docs" folder under their file name.
        File docsFolder = activity.getDir("docs", Context.MODE_PRIVATE);
        File currentEvdaviaFile = new File(docsFolder, evdaviaDocument.getDocumentFileName());
        return currentEvdaviaFile.exists();
    }

    public static boolean WebContentExists(Activity activity, EvdaviaDocument evdaviaDocument) {
        // Web content is kept in the private "zips" folder under the document code.
        File docsFolder = activity.getDir("zips", Context.MODE_PRIVATE);
        File currentEvdaviaFile = new File(docsFolder, evdaviaDocument.getCode());
        return currentEvdaviaFile.exists();
    }

    /**
     * Routing order matters: short-code URLs open MainActivity with the code in the "evdavia"
     * extra, web-view-supported URLs return false for the caller to handle, and any other valid
     * URL opens externally. The external branch casts context to Activity, so a non-Activity
     * context throws there.
     */
    public static boolean handleUrl(Context context, String url) {
        if (isValidMCUrl(url)) {
            String code = getMCCode(url);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("evdavia", code);
            // If no activity can handle the intent, it returns false instead of starting it.
            if (mainIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(mainIntent);
                return true;
            } else {
                return false;
            }
        } else if (isWebViewSupportedURL(url)) {
            return false;
        } else if (HelperFunctions.isValidURL(url)) {
            ViewHelper.showExternalLink((Activity) context, url);
            return true;
        } else {
            return false;
        }
    }

    public static boolean canConsumeCapturedContent(com.evdavia.app.model.EvdaviaDocument evdaviaDocument) {
        // Returns true for any document.
        return true;
    }

    public static boolean canConsumeCapturedContent(EvdaviaDocument evdaviaDocument) {
        // Same as the overload above for the newer document type.
        return true;
    }

    /**
     * The separator goes only between items, so {"a","b"} with "," gives "a,b", and an empty array
     * gives "".
     */
    public static String joinString(String[] stringlist, String separator) {
        String joinedString = "";
        for (int i = 0; i < stringlist.length; i++) {
            joinedString += stringlist[i];
            if (i < stringlist.length - 1) {
                joinedString += separator;
            }
        }
        return joinedString;
    }

    public static AddressBookParsedResult parseVCardString(String rawText) {
        // Wraps the text in a synthetic QR result so ResultParser picks a parser from the text
        // alone; text that does not parse as an address book entry makes the cast throw
        // ClassCastException.
        return (AddressBookParsedResult) ResultParser.parseResult(new Result(rawText, new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE));
    }

    public static <T> T deserializeJson(String json, Class<T> type) {
        // Gson throws JsonSyntaxException on malformed JSON.
        return new Gson().fromJson(json, type);
    }

    public static void copyTextToClipboard(Context context, String text) throws Exception {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        // Toast.show needs a thread with a Looper, so this should be called from the UI thread.
        Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();

    }

    public static String getFlavor() {
        // A fixed value, the same string used as the event label in FirebaseFacade.
        return "bnibrasil";
    }

    public static int getWhiteLabelId() {
        // A fixed value with no per-build lookup.
        return 0;
    }

    public static boolean hasLoginWithoutAccount() {
        // A fixed value, so callers always take the branch that allows it.
        return true;
    }
}
