/*
 * Exports a profile into the phone's contacts for the document screens. The callers hold the
 * WRITE_CONTACTS permission before calling, so the contact is written directly as one raw contact
 * with its data rows, and the outcome is reported with a Snackbar on the caller's layout.
 */
package com.evdavia.app.view.activity;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.design.widget.Snackbar;
import android.widget.LinearLayout;

import com.evdavia.app.R;
import com.evdavia.app.helpers.Constants;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.Profile;

import java.util.ArrayList;

/**
 * Holds one Activity and uses it for the content resolver, the string resources and the analytics
 * context, so an instance belongs to the screen that created it.
 */
public class ContactActivityHelper {

    private final Activity activity;

    public ContactActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds the profile to the phone's contacts (in the device's local account) and tells the user
     * on layout whether it worked. Empty profile fields are left out.
     */
    public void addContact(Profile profile, LinearLayout layout) {
        // The raw-contact insert must stay at index 0, because every data row built by row() takes
        // its RAW_CONTACT_ID from operation 0; putting anything before it would attach the rows to
        // the wrong result.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        // Kept in a local because it decides the success message after the batch, as well as
        // whether a name row is written.
        String name = profile.getFullName();
        if (!isEmpty(name)) {
            ops.add(row(StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name)
                    .build());
        }
        // Each add helper writes a row only for a non-blank value, and stores the value untrimmed;
        // for example " 555 " passes the check and is written with its spaces.
        addPhone(ops, profile.getCellPhone(), Phone.TYPE_MOBILE);
        addPhone(ops, profile.getAdditionalPhone(), Phone.TYPE_OTHER);
        addEmail(ops, profile.getEmail(), Email.TYPE_WORK);
        addEmail(ops, profile.getAdditionalEmail(), Email.TYPE_OTHER);
        // The department alone never creates this row; for example company blank, position "CTO"
        // and department "Sales" gives COMPANY null, TITLE "CTO", DEPARTMENT "Sales".
        if (!isEmpty(profile.getCompany()) || !isEmpty(profile.getPosition())) {
            ops.add(row(Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, emptyToNull(profile.getCompany()))
                    .withValue(Organization.TITLE, emptyToNull(profile.getPosition()))
                    .withValue(Organization.DEPARTMENT, emptyToNull(profile.getBusinessArea()))
                    .withValue(Organization.TYPE, Organization.TYPE_WORK)
                    .build());
        }
        // Any one of the four address parts is enough for a postal row; the blank parts go in as
        // null through emptyToNull rather than as empty strings.
        if (!isEmpty(profile.getAddress()) || !isEmpty(profile.getCity())
                || !isEmpty(profile.getStateName()) || !isEmpty(profile.getCountry())) {
            ops.add(row(StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.STREET, emptyToNull(profile.getAddress()))
                    .withValue(StructuredPostal.CITY, emptyToNull(profile.getCity()))
                    .withValue(StructuredPostal.REGION, emptyToNull(profile.getStateName()))
                    .withValue(StructuredPostal.COUNTRY, emptyToNull(profile.getCountry()))
                    .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
                    .build());
        }
        // LinkedIn, Facebook and Instagram all use TYPE_PROFILE, so a full profile yields three
        // website rows with the same type, and YouTube and the other URL share TYPE_OTHER.
        addWebsite(ops, profile.getWebsite(), Website.TYPE_WORK);
        addWebsite(ops, profile.getLinkedinUrl(), Website.TYPE_PROFILE);
        addWebsite(ops, profile.getFacebookUrl(), Website.TYPE_PROFILE);
        addWebsite(ops, profile.getInstagramUrl(), Website.TYPE_PROFILE);
        addWebsite(ops, profile.getYoutubeUrl(), Website.TYPE_OTHER);
        addWebsite(ops, profile.getOtherUrl(), Website.TYPE_OTHER);

        // The whole list goes to the contacts provider in a single applyBatch call; success
        // handling below runs only if it returns without throwing.
        try {
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException | SecurityException e) {
            Logger.error("ContactActivityHelper - contact export failed", e);
            Snackbar.make(layout, R.string.export_error, Snackbar.LENGTH_LONG).show();
            return;
        }

        // The export event is sent only after the batch succeeded, never on the error path above.
        FirebaseAnalyticsUtil.with(activity).sendEvent(Constants.FIREBASE_EVENT_EXPORT_DONE);
        // A blank name selects the unnamed message, since the named one formats the name into its
        // text.
        String message = isEmpty(name)
                ? activity.getString(R.string.contact_export_done_unnamed)
                : activity.getString(R.string.contact_export_done, name);
        Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A data row of the raw contact inserted first in the same batch.
     */
    private static ContentProviderOperation.Builder row(String mimeType) {
        // The back reference 0 makes the provider fill RAW_CONTACT_ID with the id returned by the
        // first operation of the batch.
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    private static void addPhone(ArrayList<ContentProviderOperation> ops, String number, int type) {
        if (!isEmpty(number)) {
            ops.add(row(Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, type)
                    .build());
        }
    }

    private static void addEmail(ArrayList<ContentProviderOperation> ops, String address, int type) {
        if (!isEmpty(address)) {
            ops.add(row(Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, address)
                    .withValue(Email.TYPE, type)
                    .build());
        }
    }

    private static void addWebsite(ArrayList<ContentProviderOperation> ops, String url, int type) {
        if (!isEmpty(url)) {
            ops.add(row(Website.CONTENT_ITEM_TYPE)
                    .withValue(Website.URL, url)
                    .withValue(Website.TYPE, type)
                    .build());
        }
    }

    /**
     * Null and whitespace-only strings both count as empty; for example "   " gives true and "a"
     * gives false.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Turns blank strings into null so columns of combined rows are left unset instead of holding
     * empty or space-only text.
     */
    private static String emptyToNull(String value) {
        return isEmpty(value) ? null : value;
    }
}
