/*
 * Represents one document record that Firestore maps through the PropertyName keys and Gson maps
 * through the SerializedName keys. Identity is the code alone: equals, hashCode, getDocumentURI,
 * the Firebase topic name and the per-document "zips" folder are all built from it. Methods that
 * change pin, last viewed page, the new flag, read time or the old file location also push the
 * change through FirebaseFacade. Deletions hand a file name, and for web content also a directory,
 * to RemoveFilesService. That file name is the last path segment of fileLocation, or of
 * fileLocationOld when fileLocation is empty. Methods marked @Exclude stay out of the Firestore
 * mapping.
 */
package com.evdavia.app.newmodel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.annotations.SerializedName;
import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.analytics.Analytics;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.DocumentInterface;
import com.evdavia.app.network.download.DownloadManager;
import com.evdavia.app.network.request.PostAbuseRequest;
import com.evdavia.app.service.RemoveFilesService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Data Model class to represent a Evdavia Document.
 * Also used by Firestore to create data into Firebase service
 */
@IgnoreExtraProperties
public class EvdaviaDocument implements DocumentInterface {

    private static final String TAG = EvdaviaDocument.class.getSimpleName();
    /**
     * Status that buildFromURL sets on a placeholder document; because it differs from "pub",
     * isPublished returns false for such a document.
     */
    public static final String UNKNOWN_STATUS = "undefined";
    public static final String DOCUMENT_STATUS_PUBLISHED = "pub";
    public static final String EVDAVIA_QRCODE_URL = "://short.example/";

    //Firestore
    public static final String FIELD_RECENT = "recent";
    /**
     * These strings match the PropertyName keys on the members below, so updates by field name
     * touch the keys this object maps; FIELD_OFFLINE, for example, is the key that pinned reads
     * and writes.
     */
    public static final String FIELD_OFFLINE = "offline";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_COLLECTIBLE = "collectible";
    public static final String FIELD_PRIORITY_ORDER = "priority_order";
    public static final String FIELD_READ_TIME = "read_time";
    public static final String FIELD_CONTENT_TYPE = "content_type";
    public static final String FIELD_LAST_VIEWED_PAGE = "last_viewed_page";
    public static final String FIELD_FILE_LOCATION_OLD = "file_location_old";
    public static final String FIELD_IS_NEW_DOCUMENT = "is_new_document";
    public static final String FIELD_CATEGORY_ID = "category_id";
    public static final String FIELD_NOTES = "notes";
    public static final String FIREBASE_TOPIC_PREFIX = "evdavia-";

    /**
     * Values that contentType is compared with in isWebContentType, isChannel, isMap, isWebForm
     * and the switch in deleteFile.
     */
    public static final String DOCUMENT_CONTENT_TYPE_HTML = "html";
    public static final String DOCUMENT_CONTENT_TYPE_WEB = "web";
    public static final String DOCUMENT_CONTENT_TYPE_MAP = "map";
    public static final String DOCUMENT_CONTENT_TYPE_PDF = "pdf";
    public static final String DOCUMENT_CONTENT_TYPE_WEBFORM = "webform";
    public static final String DOCUMENT_CONTENT_TYPE_CONTACT = "contact";
    public static final String DOCUMENT_CONTENT_TYPE_EVENT = "event";
    public static final String DOCUMENT_CONTENT_TYPE_CHANNEL = "channel";

    /**
     * Holds the file location that fileLocationUpdate last recorded; isPDFOutdated compares
     * fileLocation with it, and getDocumentFileName falls back to it.
     */
    @PropertyName("file_location_old")
    private String fileLocationOld;
    @SerializedName("qrcode_location") @PropertyName("qrcode_location")
    public String qrCodeLocation;
    /**
     * Zero-based page index: savePage shows it plus one, and keepOnDevice resets it to 0 on unpin.
     */
    @SerializedName("last_viewed_page") @PropertyName("last_viewed_page")
    private int lastViewedPage;
    @SerializedName("read_time") @PropertyName("read_time")
    private Date readTime;
    @SerializedName("modified_at") @PropertyName("modified_at")
    public String modifiedAt;
    @SerializedName("cover_url") @PropertyName("cover_url")
    public String coverURL;
    @SerializedName("author_id") @PropertyName("author_id")
    private int authorID;
    @SerializedName("resource_uri") @PropertyName("resource_uri")
    public String resourceURI;
    @SerializedName("priority_order") @PropertyName("priority_order")
    private int priority;
    @SerializedName("valid_to") @PropertyName("valid_to")
    private String validTo;
    @PropertyName("user_associated")
    private int userAssociated;
    @SerializedName("category_id") @PropertyName("category_id")
    private long categoryID;
    @SerializedName("category_name_en_us") @PropertyName("category_name_en_us")
    private String categoryNameENUS;
    @SerializedName("category_name_pt_br") @PropertyName("category_name_pt_br")
    private String categoryNamePTBR;
    @SerializedName("ownership_id") @PropertyName("ownership_id")
    private long relationshipId;
    /**
     * The Firestore key for this field comes from the PropertyName on its getter and setter, not
     * from an annotation here.
     */
    @SerializedName("file_location")
    private String fileLocation;
    @SerializedName("webform_url") @PropertyName("webform_url")
    public String webformURL;
    @PropertyName("redirect")
    private boolean redirect;
    @SerializedName("recent") @PropertyName("recent")
    private boolean recent;
    @SerializedName("status")
    public String status;
    /**
     * Sent by reportDocument; equality and URIs use code instead.
     */
    public long id;
    public String code;
    public String title;
    public String type;
    @SerializedName("share_enable") @PropertyName("share_enable")
    private boolean shareEnable;
    /**
     * Mapped to the Firestore key "offline", which FIELD_OFFLINE names.
     */
    @PropertyName("offline")
    private boolean pinned;
    @PropertyName("collectible")
    private boolean collectible;

    /**
     * keepOnDevice compares this with DownloadManager.STATUS_IN_PROGRESS to decide whether the
     * local file may be removed.
     */
    @PropertyName("download_status")
    private int downloadStatus;
    @PropertyName("content_type")
    private String contentType;
    /**
     * Stored as an int; isNewDocument() treats only 1 as new, and unsetIsNewDocument writes 0.
     */
    @PropertyName("is_new_document")
    public int isNewDocument;
    @PropertyName("notes")
    private String notes;
    @PropertyName("contact")
    private boolean contact;
    @PropertyName("links")
    private ArrayList<Link> links;

    /**
     * Builds a placeholder from a scanned URL: the code comes from HelperFunctions.getMCCode,
     * status is UNKNOWN_STATUS, recent is true, and the title is the localized unknown-title
     * string, a newline, then the URI rebuilt from the extracted code rather than the URL passed
     * in.
     */
    public static EvdaviaDocument buildFromURL(Context context, String documentURL) {
        String documentCode = HelperFunctions.getMCCode(documentURL);
        EvdaviaDocument evdaviaDocument = new EvdaviaDocument();
        evdaviaDocument.setCode(documentCode);
        evdaviaDocument.setStatus(UNKNOWN_STATUS);
        evdaviaDocument.setRecent(true);
        // setCode has to run first, because getDocumentURI reads code.
        evdaviaDocument.setTitle(context.getResources().getString(R.string.evdavia_document_unknown_title) +"\n" +evdaviaDocument.getDocumentURI());
        return evdaviaDocument;
    }

    @PropertyName("recent")
    public boolean isRecent() {
        return recent;
    }
    @PropertyName("recent")
    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public String getCoverURL() {
        return coverURL;
    }
    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    @PropertyName("file_location")
    public String getFileLocation() {
        return fileLocation;
    }

    public String getWebFileIndexLocation(Application application) {
        return "file://" + application.getDir("zips", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + this.getCode() + File.separator +"index.html";
    }
    @PropertyName("file_location")
    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    public String getWebformURL() {
        return this.webformURL;
    }
    public void setWebformURL(String webformURL) {
        this.webformURL = webformURL;
    }

    @PropertyName("file_location_old")
    public String getFileLocationOld() { return fileLocationOld; }
    @PropertyName("file_location_old")
    public void setFileLocationOld(String fileLocationOld) { this.fileLocationOld = fileLocationOld; }

    public String getQrCodeLocation() {
        return qrCodeLocation;
    }
    public void setQrCodeLocation(String qrCodeLocation) {
        this.qrCodeLocation = qrCodeLocation;
    }

    public String getResourceURI() {
        return resourceURI;
    }
    public void setResourceURI(String resourceURI) {
        this.resourceURI = resourceURI;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getTitle() {
        return title;
    }
    @Override
    public String getURL() { return this.getDocumentURI(); }
    public void setTitle(String title) {
        this.title = title;
    }

    @PropertyName("priority_order")
    public int getPriority() {
        return priority;
    }
    @PropertyName("priority_order")
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    @PropertyName("ownership_id")
    public long getRelationshipId() {
        return relationshipId;
    }
    @PropertyName("ownership_id")
    public void setRelationshipId(long relationshipId) {
        this.relationshipId = relationshipId;
    }

    @PropertyName("valid_to")
    public String getValidTo() {
        return validTo;
    }
    @PropertyName("valid_to")
    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }
    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    @PropertyName("offline")
    public boolean getPinned() {
        return pinned;
    }
    /**
     * Sets the local flag only: Firestore fills the object from a snapshot through this setter, so
     * keepOnDevice is what writes a pin.
     */
    @PropertyName("offline")
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getIsNewDocument() {
        return isNewDocument;
    }
    public void setIsNewDocument(int isNewDocument) {
        this.isNewDocument = isNewDocument;
    }

    @PropertyName("user_associated")
    public int getUserAssociated() {
        return userAssociated;
    }
    @PropertyName("user_associated")
    public void setUserAssociated(int userAssociated) {
        this.userAssociated = userAssociated;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @PropertyName("read_time")
    public Date getReadTime() {
        return readTime;
    }
    @PropertyName("read_time")
    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    @PropertyName("last_viewed_page")
    public int getLastViewedPage() {
        return lastViewedPage;
    }
    @PropertyName("last_viewed_page")
    public void setLastViewedPage(int lastViewedPage) {
        this.lastViewedPage = lastViewedPage;
    }

    @PropertyName("content_type")
    public String getContentType() {
        return contentType;
    }
    @PropertyName("content_type")
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Checks for null first, so a document with no content type yet is simply not web instead of
     * throwing.
     */
    public boolean isWebContentType() {
        return contentType != null ? this.contentType.equals(DOCUMENT_CONTENT_TYPE_WEB) : false;
    }

    @PropertyName("contact")
    public boolean isContact() {
        return contact;
    }
    @PropertyName("contact")
    public void setContact(boolean contact) {
        this.contact = contact;
    }

    @PropertyName("author_id")
    public int getAuthorID() {
        return authorID;
    }
    @PropertyName("author_id")
    public void setAuthorID(int authorID) {
        this.authorID = authorID;
    }

    @PropertyName("notes")
    public String getNotes() {
        return notes;
    }
    @PropertyName("notes")
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @PropertyName("redirect")
    public boolean isRedirect() {
        return redirect;
    }
    @PropertyName("redirect")
    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    @PropertyName("share_enable")
    public boolean isShareEnable() {
        return shareEnable;
    }
    @PropertyName("share_enable")
    public void setShareEnable(boolean shareEnable) {
        this.shareEnable = shareEnable;
    }

    @PropertyName("links")
    public ArrayList<Link> getLinks() {
        return links;
    }
    @PropertyName("links")
    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    /**
     * Returns the first link whose type is "web", or null when links is null or none of them
     * matches.
     */
    public Link getWebLink() {
        if(this.links != null) {
            for(Link l: this.links) {
                if (l.getType().equals("web")) {
                    return l; //Returns first URL found with type web
                }
            }
        }
        return null;
    }

    /**
     * Hashes only code so that it stays consistent with equals; the value is 83 * 7 = 581 plus the
     * code's hash, or 581 when code is null.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + Objects.hashCode(this.code);
        return hash;
    }

    /**
     * Two instances are equal when they are of the same class and their codes are equal, two null
     * codes included; every other field is ignored, so a buildFromURL placeholder equals the full
     * record with the same code.
     */
    @Override
    public boolean equals(@NonNull Object obj) {
        if (this == obj) {
            return true;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final EvdaviaDocument other = (EvdaviaDocument) obj;
        return Objects.equals(this.code, other.code);
    }

    public boolean isPublished() {
        // Calling equals on the constant makes a null status give false.
        return EvdaviaDocument.DOCUMENT_STATUS_PUBLISHED.equals(this.status);
    }

    public boolean isShareEnabled() {
        return this.shareEnable;
    }

    public String getDocumentURI() {
        return "https://short.example/" + this.code;
    }

    public String getLocalizedCategoryName() {
        // Uses the pt-BR name only when it is non-empty and the default locale string is exactly
        // "pt_BR"; a locale such as pt_PT, or an empty pt-BR name, gives the en-US name, which may
        // itself be null.
        return (getCategoryNamePTBR()!= null && !getCategoryNamePTBR().isEmpty() && "pt_BR".equals(Locale.getDefault().toString())) ? getCategoryNamePTBR() : getCategoryNameENUS();
    }

    public boolean isNewDocument() {
        return this.isNewDocument == 1;
    }

    /**
     * Takes the text after the last "/", for example "docs/2/file.pdf" gives "file.pdf". It
     * prefers fileLocation, then fileLocationOld, and returns null when both are null or empty.
     * String.split drops trailing empty strings, so "a/b/" gives "b".
     */
    public String getDocumentFileName() {
        if(fileLocation != null && !fileLocation.isEmpty()) {
            String urlParts[] = fileLocation.split("/");
            return urlParts[urlParts.length - 1];
        } else if(fileLocationOld != null && !fileLocationOld.isEmpty()) {
            String urlParts[] = fileLocationOld.split("/");
            return urlParts[urlParts.length - 1];
        }
        return null;
    }

    public String getWebContentRootDirPath(Context context) {
        File zips = context.getDir("zips", Context.MODE_PRIVATE);
        return new File(zips, this.getCode()).getAbsolutePath();
    }

    public void updateReadTime() {
        FirebaseFacade.updateDocumentReadTime(this.code);
    }

    /**
     * Sets the local flag, then writes the pin through FirebaseFacade. On unpin it also removes
     * the local file unless a download is in progress, and resets the last viewed page to 0 both
     * locally and remotely. With a null code nothing is written or deleted and only a warning is
     * logged, but the local flag has already changed.
     */
    public void keepOnDevice(boolean keepOnDevice) {
        this.pinned = keepOnDevice;
        if(getCode() != null) {
            FirebaseFacade.updateDocumentPin(this.getCode(), this.pinned);
            if (!keepOnDevice) {
                // a file still downloading is left in place
                if (this.downloadStatus != DownloadManager.STATUS_IN_PROGRESS) {
                    String documentFileName = getDocumentFileName();
                    if (documentFileName != null && !"".equals(documentFileName)) {
                        EvdaviaApplication application = EvdaviaApplication.getInstance();
                        Intent deleteFileIntent = new Intent(application, RemoveFilesService.class);
                        deleteFileIntent.putExtra("EVDAVIA_DOCUMENT_FILE", documentFileName);
                        application.startService(deleteFileIntent);
                    }
                }
                // The reset runs even when the file was kept because it is downloading, or when
                // there is no file name.
                this.lastViewedPage = 0;
                FirebaseFacade.updateDocumentLastViewPage(this.getCode(), this.lastViewedPage);
            }
        } else {
            Log.w(TAG, "Cant pin document, code is null");
        }
    }

    public boolean isChannel() { return contentType != null ? this.contentType.equals(DOCUMENT_CONTENT_TYPE_CHANNEL) : false; }

    /**
     * Readiness means only that a content type is present; a buildFromURL placeholder has none, so
     * it is not ready.
     */
    public boolean isReady() {
        return getContentType() != null;
    }

    /**
     * Order: the local file is removed first, then the Firestore record is deleted, then the
     * delete analytics event is sent.
     */
    public void removeFromUserAccount() {
        this.deleteFile();
        FirebaseFacade.deleteDocument(this.code);
        Analytics.from(EvdaviaApplication.getInstance(), this).sendDeleteDocumentEvent();
    }

    /**
     * Does nothing when there is no file name. For web content it also passes the per-code "zips"
     * folder, so the unpacked content goes with the file.
     */
    public void deleteFile() {
        String documentFileName = getDocumentFileName();
        if (documentFileName != null && !"".equals(documentFileName)) {
            EvdaviaApplication application = EvdaviaApplication.getInstance();
            Intent deleteFileIntent = new Intent(application, RemoveFilesService.class);
            // A content type other than web, or none yet, removes only the file.
            switch (String.valueOf(this.getContentType())) {
                case DOCUMENT_CONTENT_TYPE_WEB:
                    deleteFileIntent.putExtra("EVDAVIA_DOCUMENT_FILE", documentFileName);
                    deleteFileIntent.putExtra("EVDAVIA_DOCUMENT_DIRECTORY", getWebContentRootDirPath(application));
                    break;
                case DOCUMENT_CONTENT_TYPE_PDF:
                default:
                    deleteFileIntent.putExtra("EVDAVIA_DOCUMENT_FILE", documentFileName);
                    break;
            }
            application.startService(deleteFileIntent);
        }
    }

    /**
     * Passes only the file name, unlike deleteFile for web content, so the per-code "zips" folder
     * is left in place.
     */
    public void deleteWebContentFile() {
        String documentFileName = getDocumentFileName();
        if (documentFileName != null && !"".equals(documentFileName)) {
            EvdaviaApplication application = EvdaviaApplication.getInstance();
            Intent deleteFileIntent = new Intent(application, RemoveFilesService.class);
            deleteFileIntent.putExtra("EVDAVIA_DOCUMENT_FILE", documentFileName);
            application.startService(deleteFileIntent);
        }
    }

    /**
     * Copies fileLocation into fileLocationOld locally and in Firestore; afterwards isPDFOutdated
     * stays false until fileLocation changes.
     */
    public void fileLocationUpdate(){
        setFileLocationOld(this.getFileLocation());
        FirebaseFacade.getFirestoreEvdaviaDocRef(this.getCode()).update(FIELD_FILE_LOCATION_OLD, this.getFileLocationOld());
    }

    /**
     * Clears the flag locally and in Firestore, so isNewDocument() becomes false.
     */
    public void unsetIsNewDocument(){
        this.isNewDocument = 0;
        FirebaseFacade.updateIsNewDocument(this.getCode(), 0);
    }

    /**
     * When pinned, saves the page, writes it to Firestore, shows its one-based number in a toast
     * and returns true. Page 0 is saved only when the stored page is not already 0: stored 5 and
     * page 0 saves, stored 0 and page 0 does nothing and returns false. When not pinned it never
     * saves and only shows a hint toast, the long one if wasPinnedManually.
     */
    @Exclude
    public boolean savePage(int lastViewedPage, Context context, boolean wasPinnedManually) {
        boolean isPageSaved = false;
        String successMessage;
        if (this.getPinned()) {
            if( lastViewedPage > 0 || this.lastViewedPage != lastViewedPage) { //Allow save first page
                this.lastViewedPage = lastViewedPage;
                // The stored index is zero-based, so page 4 is shown as page 5.
                successMessage = context.getResources().getString(R.string.document_save_message1) + " " + (lastViewedPage + 1) + " " + context.getResources().getString(R.string.document_save_message2);
                Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
                FirebaseFacade.updateDocumentLastViewPage(code, this.lastViewedPage);
                isPageSaved = true;
            }
        } else {
            Toast toast;
            if(wasPinnedManually) {
                toast = Toast.makeText(context, R.string.document_save_online_tap, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(context, R.string.document_save_online, Toast.LENGTH_SHORT);
            }
            // show a pin icon next to the toast's message text
            TextView tv = toast.getView().findViewById(android.R.id.message);
            if( tv != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_pin,0,0,0);
            }
            toast.show();
        }
        return isPageSaved;
    }

    @Exclude
    public void reportDocument(String email, Context context) {
        new PostAbuseRequest(email, id, title).execute(context);
    }

    @Exclude
    public boolean isMap() {
        return contentType != null ? contentType.equals(DOCUMENT_CONTENT_TYPE_MAP) : false;
    }

    @Exclude
    public boolean isPDFOutdated() {
        return fileLocation != null ? !fileLocation.equals(fileLocationOld) : false;
    }

    @Exclude
    public void requestDownloadFile() {
        if(!DownloadManager.getInstance().isInDownload(this)) {
            DownloadManager.getInstance().enqueue(this);
        }
    }

    @Exclude
    public boolean isWebForm() {
        return contentType != null && contentType.equals(DOCUMENT_CONTENT_TYPE_WEBFORM);
    }

    @Exclude
    public String getDocumentWebformURI() {
        if(this.webformURL != null) {
            return this.webformURL.startsWith("http") ? this.webformURL : "https://api.qrdocs.example" + this.webformURL;
        }
        return "https://www.qrdocs.example";
    }

    @PropertyName("category_id")
    public long getCategoryID() {
        return categoryID;
    }

    @PropertyName("category_id")
    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    /**
     * Copies only code, title, author id, status, cover URL and modification time; every other
     * field of the old model keeps its default.
     */
    public com.evdavia.app.model.EvdaviaDocument exportToOldDocumentModelObject() {
        com.evdavia.app.model.EvdaviaDocument evdaviaDocument = new com.evdavia.app.model.EvdaviaDocument();
        evdaviaDocument.code = getCode();
        evdaviaDocument.title = getTitle();
        evdaviaDocument.authorID = getAuthorID();
        evdaviaDocument.status = getStatus();
        evdaviaDocument.coverURL = getCoverURL();
        evdaviaDocument.modifiedAt = getModifiedAt();
        return evdaviaDocument;
    }

    @PropertyName("collectible")
    public boolean isCollectible() {
        return collectible;
    }

    @PropertyName("collectible")
    public void setCollectible(boolean collectible) {
        this.collectible = collectible;
    }

    /**
     * The topic name is the prefix plus the code, so code "abc" subscribes to "evdavia-abc";
     * unsubscribe must build the same name.
     */
    public void subscribeOnFirebase() {
        FirebaseMessaging.getInstance().subscribeToTopic(FIREBASE_TOPIC_PREFIX + getCode());
    }

    /**
     * Builds the same prefix-plus-code topic name as subscribeOnFirebase, so it leaves the topic
     * that call joined.
     */
    public void unsubscribeOnFirebase() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(FIREBASE_TOPIC_PREFIX + getCode());
    }

    @PropertyName("category_name_en_us")
    public String getCategoryNameENUS() {
        return categoryNameENUS;
    }

    @PropertyName("category_name_en_us")
    public void setCategoryNameENUS(String categoryNameENUS) {
        this.categoryNameENUS = categoryNameENUS;
    }

    @PropertyName("category_name_pt_br")
    public String getCategoryNamePTBR() {
        return categoryNamePTBR;
    }

    @PropertyName("category_name_pt_br")
    public void setCategoryNamePTBR(String categoryNamePTBR) {
        this.categoryNamePTBR = categoryNamePTBR;
    }

}
