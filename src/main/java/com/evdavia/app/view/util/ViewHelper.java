package com.evdavia.app.view.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evdavia.app.R;
import com.evdavia.app.analytics.Analytics;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.QrCodeItem;
import com.evdavia.app.model.User;
import com.evdavia.app.network.dto.UpdateUserProfileRequestData;
import com.evdavia.app.network.request.UpdateUserProfileDataRequest;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.activity.ChannelActivity;
import com.evdavia.app.view.activity.DocumentContentActivity;
import com.evdavia.app.view.activity.EventContentActivity;
import com.evdavia.app.view.activity.LightDocumentContentActivity;
import com.evdavia.app.view.component.EvdaviaNotificationDialog;
import com.google.zxing.client.result.AddressBookParsedResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the screens: snackbars, the dialogs of the app (one at a time, kept in
 * a static handle so dismissDialog can close it from onDestroy), the document actions (open,
 * share, remove, report), external links, contacts from a scanned vCard and cover thumbnails.
 */
public class ViewHelper {

    private static final String TAG = ViewHelper.class.getSimpleName();

    /**
     * Extras read by the document screens in onCreate.
     */
    public static final String EXTRA_DOCUMENT_CODE = "EVDAVIA_DOCUMENT_CODE";
    public static final String EXTRA_CHANNEL_CODE = "EVDAVIA_CHANNEL_CODE";
    public static final String EXTRA_CHANNEL_TITLE = "EVDAVIA_CHANNEL_TITLE";

    private static final String FIREBASE_EVENT_SHARE_FROM_READER = "share_doc_from_reader";
    private static final String FIREBASE_EVENT_SHARE_FROM_LIST = "share_doc_from_list";
    private static final String FIREBASE_EVENT_REMOVE_FROM_READER = "confirm_remove_doc_from_reader";
    private static final String FIREBASE_EVENT_REMOVE_FROM_LIST = "confirm_remove_doc_from_list";
    private static final String FIREBASE_EVENT_REPORT_FROM_READER = "report_doc_from_reader";
    private static final String FIREBASE_EVENT_REPORT_FROM_LIST = "report_doc_from_list";
    private static final String FIREBASE_EVENT_ADS_FROM_PARTNERS_ON = "ads_from_partners_on";
    private static final String FIREBASE_EVENT_ADS_FROM_PARTNERS_OFF = "ads_from_partners_off";

    /**
     * The dialog shown last through this helper; replaced (and the old one dismissed) by every
     * new dialog, cleared by dismissDialog.
     */
    private static Dialog currentDialog;

    private ViewHelper() {
    }

    /**
     * Called with the dialog once it is on screen, so its views can be read and filled.
     */
    public interface OnShowAlertDialog {
        void onShow(AlertDialog alertDialog);
    }

    // ---------------------------------------------------------------------------------------------
    // Snackbars and dialogs

    /**
     * Snackbar on the activity's content view; duration is a Snackbar constant (LENGTH_SHORT -1,
     * LENGTH_LONG 0, LENGTH_INDEFINITE -2).
     */
    public static void showSnack(Activity activity, String message, int duration) {
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            root = activity.getWindow().getDecorView();
        }
        Snackbar.make(root, message, duration).show();
    }

    public static AlertDialog.Builder newDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static void showAlertDialog(AlertDialog.Builder builder) {
        showAlertDialog(builder, null);
    }

    public static void showAlertDialog(AlertDialog.Builder builder, @Nullable final OnShowAlertDialog onShowListener) {
        final AlertDialog alertDialog = builder.create();
        if (onShowListener != null) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    onShowListener.onShow(alertDialog);
                }
            });
        }
        show(alertDialog);
    }

    public static void showNotificationDialog(Activity activity, @StringRes int message) {
        showNotificationDialog(activity, message, null);
    }

    public static void showNotificationDialog(Activity activity, String message) {
        showNotificationDialog(activity, message, null);
    }

    /**
     * The listener hears the back press or close button, and the dismissal; without one, back
     * closes the dialog.
     */
    public static void showNotificationDialog(Activity activity, @StringRes int message,
                                              @Nullable EvdaviaNotificationDialog.ActionsListener listener) {
        EvdaviaNotificationDialog dialog = newNotificationDialog(activity, listener);
        dialog.setMessage(message);
        show(dialog);
    }

    public static void showNotificationDialog(Activity activity, String message,
                                              @Nullable EvdaviaNotificationDialog.ActionsListener listener) {
        EvdaviaNotificationDialog dialog = newNotificationDialog(activity, listener);
        dialog.setMessage(message);
        show(dialog);
    }

    private static EvdaviaNotificationDialog newNotificationDialog(Activity activity,
                                                                   @Nullable EvdaviaNotificationDialog.ActionsListener listener) {
        final EvdaviaNotificationDialog dialog = new EvdaviaNotificationDialog(activity);
        dialog.setTitle(R.string.app_name);
        if (listener != null) {
            dialog.setActionsListener(listener);
        } else {
            // Without a listener the close button only closes the dialog.
            dialog.setActionsListener(new EvdaviaNotificationDialog.ActionsListener() {
                @Override
                public void onNotificationDialogBackPressed() {
                    dialog.dismiss();
                }

                @Override
                public void onNotificationDialogDismissed() {
                }
            });
        }
        return dialog;
    }

    /**
     * Asks whether the user accepts offers from partners. The answer is stored in the user data
     * ("true"/"false", so the dialog is not asked again) and sent to the server when online, as
     * the settings switch does.
     */
    public static void showAdsFromPartnerDialog(final Activity activity) {
        DialogInterface.OnClickListener onAnswer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean accepted = which == DialogInterface.BUTTON_POSITIVE;
                FirebaseAnalyticsUtil.with(activity).sendEvent(accepted
                        ? FIREBASE_EVENT_ADS_FROM_PARTNERS_ON : FIREBASE_EVENT_ADS_FROM_PARTNERS_OFF);

                Map<String, String> userData = new HashMap<>();
                userData.put(User.ADS_FROM_PARTNER, String.valueOf(accepted));
                User.saveData(userData);

                if (HelperFunctions.isInternetConnectionAvailable()) {
                    UpdateUserProfileRequestData requestObject = new UpdateUserProfileRequestData();
                    requestObject.ads_from_partners = accepted;
                    new UpdateUserProfileDataRequest(requestObject).execute();
                }
                dialog.dismiss();
            }
        };
        showAlertDialog(newDialogBuilder(activity)
                .setTitle(R.string.ads_from_partners_title)
                .setMessage(R.string.ads_from_partners_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ads_from_partners_accept, onAnswer)
                .setNegativeButton(R.string.ads_from_partners_decline, onAnswer));
    }

    /**
     * Dismisses the dialog last shown through this helper, if it is still showing.
     */
    public static void dismissDialog() {
        if (currentDialog != null) {
            try {
                if (currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window of a finished activity is already gone.
                Logger.warning(TAG + " - dialog window already detached");
            }
            currentDialog = null;
        }
    }

    private static void show(Dialog dialog) {
        dismissDialog();
        currentDialog = dialog;
        dialog.show();
    }

    // ---------------------------------------------------------------------------------------------
    // Documents

    /**
     * Opens the screen for the document's content type: PDFs in the Radaee reader
     * (DocumentContentActivity), maps and types not known yet in the light PDF reader
     * (LightDocumentContentActivity), web content (zipped site, web form, html, event) in the
     * WebView screen (EventContentActivity), channels in ChannelActivity.
     */
    public static void showDocument(Activity activity, EvdaviaDocument document) {
        if (document.isChannel()) {
            openChannel(activity, document.getCode(), document.getTitle());
            return;
        }
        openDocumentScreen(activity, document.getContentType(), document.getCode());
    }

    public static void showDocument(Activity activity, com.evdavia.app.model.EvdaviaDocument document) {
        if (document.isChannel()) {
            openChannel(activity, document.code, document.title);
            return;
        }
        openDocumentScreen(activity, document.contentType, document.code);
    }

    /**
     * The screen class for a content type.
     */
    public static Class<? extends Activity> getDocumentScreen(@Nullable String contentType) {
        if (contentType == null) {
            return LightDocumentContentActivity.class;
        }
        switch (contentType) {
            case EvdaviaDocument.DOCUMENT_CONTENT_TYPE_PDF:
                return DocumentContentActivity.class;
            case EvdaviaDocument.DOCUMENT_CONTENT_TYPE_WEB:
            case EvdaviaDocument.DOCUMENT_CONTENT_TYPE_WEBFORM:
            case EvdaviaDocument.DOCUMENT_CONTENT_TYPE_HTML:
            case EvdaviaDocument.DOCUMENT_CONTENT_TYPE_EVENT:
                return EventContentActivity.class;
            case EvdaviaDocument.DOCUMENT_CONTENT_TYPE_MAP:
            default:
                return LightDocumentContentActivity.class;
        }
    }

    private static void openDocumentScreen(Activity activity, @Nullable String contentType, String code) {
        Intent intent = new Intent(activity, getDocumentScreen(contentType));
        intent.putExtra(EXTRA_DOCUMENT_CODE, code);
        activity.startActivity(intent);
    }

    private static void openChannel(Activity activity, String code, String title) {
        Intent intent = new Intent(activity, ChannelActivity.class);
        intent.putExtra(EXTRA_CHANNEL_CODE, code);
        intent.putExtra(EXTRA_CHANNEL_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * Sends the document's title and short URL as plain text through the system chooser.
     * fromReader tells a share from a document screen from one in a list, for analytics.
     */
    public static void shareDocument(Activity activity, EvdaviaDocument document, boolean fromReader) {
        sendShareIntent(activity, document.getTitle(), document.getDocumentURI());
        FirebaseAnalyticsUtil.with(activity).sendEvent(fromReader
                ? FIREBASE_EVENT_SHARE_FROM_READER : FIREBASE_EVENT_SHARE_FROM_LIST);
        Analytics.from(activity, document).sendShareDocumentEvent();
    }

    public static void shareDocument(Activity activity, com.evdavia.app.model.EvdaviaDocument document, boolean fromReader) {
        sendShareIntent(activity, document.title, document.getDocumentURI());
        FirebaseAnalyticsUtil.with(activity).sendEvent(fromReader
                ? FIREBASE_EVENT_SHARE_FROM_READER : FIREBASE_EVENT_SHARE_FROM_LIST);
        Analytics.from(activity, document).sendShareDocumentEvent();
    }

    private static void sendShareIntent(Activity activity, String title, String uri) {
        String message = activity.getString(R.string.document_share_message, title, uri);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_document_with)));
    }

    /**
     * Asks before removing the document from the user's account (which also deletes its local
     * file). fromReader tells the analytics where the removal came from; closeScreen finishes the
     * calling activity afterwards, since a removed document's screen has nothing left to show.
     */
    public static void showRemoveDocumentDialog(final Activity activity, final EvdaviaDocument document,
                                                final boolean fromReader, final boolean closeScreen) {
        showAlertDialog(newDialogBuilder(activity)
                .setTitle(R.string.remove_document_title)
                .setMessage(activity.getString(R.string.remove_document_message, titleOf(document)))
                .setPositiveButton(R.string.remove_document_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FirebaseAnalyticsUtil.with(activity).sendEvent(fromReader
                                ? FIREBASE_EVENT_REMOVE_FROM_READER : FIREBASE_EVENT_REMOVE_FROM_LIST);
                        document.removeFromUserAccount();
                        Toast.makeText(activity, activity.getString(R.string.document_removed, titleOf(document)),
                                Toast.LENGTH_SHORT).show();
                        if (closeScreen) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }));
    }

    /**
     * Asks before reporting the document as abusive; the report is sent with the reporter's email
     * and the outcome is shown as a toast by PostAbuseResponse.
     */
    public static void showReportDocumentDialog(final Activity activity, final EvdaviaDocument document,
                                                final String email, final boolean fromReader) {
        showAlertDialog(newDialogBuilder(activity)
                .setTitle(R.string.report_document_title)
                .setMessage(activity.getString(R.string.report_document_message, titleOf(document)))
                .setPositiveButton(R.string.report_document_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FirebaseAnalyticsUtil.with(activity).sendEvent(fromReader
                                ? FIREBASE_EVENT_REPORT_FROM_READER : FIREBASE_EVENT_REPORT_FROM_LIST);
                        document.reportDocument(email, activity);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }));
    }

    private static String titleOf(EvdaviaDocument document) {
        return document.getTitle() != null && !document.getTitle().isEmpty() ? document.getTitle() : document.getCode();
    }

    // ---------------------------------------------------------------------------------------------
    // Links and contacts

    /**
     * Opens the URL outside the app, in whatever app handles it (usually the browser).
     */
    public static void showExternalLink(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_to_open_link, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands a scanned vCard / MECARD / BIZCARD to the contacts app as a new contact, pre-filled
     * with its name, phones, emails, company, job title, address, note and web sites. Throws when
     * the content is not a contact card (the caller reports it).
     */
    public static void openVCard(Activity activity, QrCodeItem item) {
        AddressBookParsedResult card = HelperFunctions.parseVCardString(item.getContent());

        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        putFirst(intent, ContactsContract.Intents.Insert.NAME, card.getNames());
        if (!intent.hasExtra(ContactsContract.Intents.Insert.NAME)) {
            putFirst(intent, ContactsContract.Intents.Insert.NAME, card.getNicknames());
        }
        String[] phoneKeys = {ContactsContract.Intents.Insert.PHONE,
                ContactsContract.Intents.Insert.SECONDARY_PHONE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE};
        putEach(intent, phoneKeys, card.getPhoneNumbers());
        String[] emailKeys = {ContactsContract.Intents.Insert.EMAIL,
                ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                ContactsContract.Intents.Insert.TERTIARY_EMAIL};
        putEach(intent, emailKeys, card.getEmails());
        putText(intent, ContactsContract.Intents.Insert.COMPANY, card.getOrg());
        putText(intent, ContactsContract.Intents.Insert.JOB_TITLE, card.getTitle());
        putFirst(intent, ContactsContract.Intents.Insert.POSTAL, card.getAddresses());

        StringBuilder notes = new StringBuilder();
        if (card.getNote() != null) {
            notes.append(card.getNote());
        }
        if (card.getURLs() != null) {
            for (String url : card.getURLs()) {
                if (url != null && !url.isEmpty()) {
                    notes.append(notes.length() > 0 ? "\n" : "").append(url);
                }
            }
        }
        putText(intent, ContactsContract.Intents.Insert.NOTES, notes.toString());

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_to_save_contact, Toast.LENGTH_SHORT).show();
        }
    }

    private static void putText(Intent intent, String key, @Nullable String value) {
        if (value != null && !value.trim().isEmpty()) {
            intent.putExtra(key, value.trim());
        }
    }

    private static void putFirst(Intent intent, String key, @Nullable String[] values) {
        if (values != null) {
            for (String value : values) {
                if (value != null && !value.trim().isEmpty()) {
                    intent.putExtra(key, value.trim());
                    return;
                }
            }
        }
    }

    private static void putEach(Intent intent, String[] keys, @Nullable String[] values) {
        if (values == null) return;
        int k = 0;
        for (String value : values) {
            if (k >= keys.length) break;
            if (value != null && !value.trim().isEmpty()) {
                intent.putExtra(keys[k++], value.trim());
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Images

    /**
     * Loads a document cover into the view. The modification time is part of the cache key, so a
     * changed document shows its new cover while an unchanged one comes from the cache.
     */
    public static void loadDocumentThumb(@NonNull Context context, @Nullable String coverUrl,
                                         @Nullable String modifiedAt, @NonNull ImageView imageView) {
        loadDocumentThumb(context, coverUrl, modifiedAt, imageView, false);
    }

    /**
     * skipDiskCache keeps covers of documents that are only being browsed (explore results) out
     * of the disk cache; they are still kept in memory while the list is shown.
     */
    public static void loadDocumentThumb(@NonNull Context context, @Nullable String coverUrl,
                                         @Nullable String modifiedAt, @NonNull ImageView imageView,
                                         boolean skipDiskCache) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.document_thumb_placeholder)
                .error(R.drawable.document_thumb_placeholder)
                .fallback(R.drawable.document_thumb_placeholder)
                .signature(new ObjectKey(modifiedAt != null ? modifiedAt : ""))
                .diskCacheStrategy(skipDiskCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(coverUrl)
                .apply(options)
                .into(imageView);
    }
}
