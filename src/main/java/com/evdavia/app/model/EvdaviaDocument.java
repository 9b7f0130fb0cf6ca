/*
 * Sprinkles model for a row of the documents table, keyed by code. buildDocFromURL loads or
 * creates a document from a URL and records the changed column names in fieldsToSave, which
 * saveFromURL then hands to saveAsync. Most setters persist only the columns they touch, either
 * synchronously with save or with saveAsync. File removal goes to RemoveFilesService through an
 * intent, and beforeSave turns links into the JSON text of the links column.
 */
package com.evdavia.app.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.annotations.SerializedName;
import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.analytics.Analytics;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Queries;
import com.evdavia.app.network.download.DownloadManager;
import com.evdavia.app.network.request.PostAbuseRequest;
import com.evdavia.app.service.RemoveFilesService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * Model used in the framework Sprinkles for documents
 */
@Table("documents")
public class EvdaviaDocument extends Model implements Serializable, DocumentInterface {
	public static final String DOCUMENT_CONTENT_TYPE_HTML = "html";
	public static final String DOCUMENT_CONTENT_TYPE_EVENT = "event";
	public static final String DOCUMENT_CONTENT_TYPE_WEBFORM = "webform";
	public static final String DOCUMENT_CONTENT_TYPE_MAP = "map";
	public static final String DOCUMENT_CONTENT_TYPE_CHANNEL = "channel";
	public static final String DOCUMENT_CONTENT_TYPE_CONTACT = "contact";

	/**
	 * Marks a document created from an unrecognized URL. isPublished counts it as published, and
	 * removeFromUserAccount deletes such a row instead of unassociating it.
	 */
	public static final String UNKNOWN_STATUS = "undefined";

	/**
	 * The three values stored in userAssociated. buildDocFromURL moves -1 to 0, and
	 * removeFromUserAccount sets -1.
	 */
	public static final int DOCUMENT_UNASSOCIATED = -1;
	public static final int DOCUMENT_NOT_SYNCED = 0;
	public static final int DOCUMENT_SYNCED = 1;

	/**
	 * Joined with code to form the Firebase topic, so code "AB12" uses topic "evdavia-AB12".
	 */
	public static final String FIREBASE_TOPIC_PREFIX = "evdavia-";

	public static final String EVDAVIA_QRCODE_URL = "://codes.example/";

	/**
	 * Column names, not field names, to pass to saveAsync. It has no Column annotation and stays
	 * null until set.
	 */
	private ArrayList<String> fieldsToSave;

	@Column("id")
	public long id;

	@Column("code")
	@Key
	public String code;

	@Column("notebook_id")
	public long categoryId;

	@Column("title")
	public String title;

	@Column("author")
	@SerializedName("author_id")
	public int authorID;

	@Column("file_location")
	@SerializedName("file_location")
	public String fileLocation;

	@Column("file_location_old")
	public String fileLocationOld;

	@Column("qrcode_location")
	@SerializedName("qrcode_location")
	public String qrCodeLocation;

	@Column("cover_url")
	@SerializedName("cover_url")
	public String coverURL;

	@Column("status")
	public String status;

	@Column("type")
	public String type;

	@Column("notes")
	public String notes;

	@Column("last_viewed_page")
	public int lastViewedPage;

	@Column("resource_uri")
	@SerializedName("resource_uri")
	public String resourceURI;

	@Column("user_associated")
	public int userAssociated;

	@Column("read_time")
	public long readTime;

	@Column("relationship_id")
	public long relationshipId;

	@Column("modified_at")
	@SerializedName("modified_at")
	public String modifiedAt;

	@Column("valid_to")
	@SerializedName("valid_to")
	public String validTo;

	/**
	 * 1 means kept on device and 0 means not. isOffline checks for 1.
	 */
	@Column("offline")
	public int pinned;

	@Column("content_type")
	public String contentType;

	@Column("contact")
	public boolean contact;

	@Column("redirect")
	public boolean redirect;

	@Column("is_new_document")
	public int isNewDocument;

	@Column("download_status")
	public int downloadStatus;

	@Column("webform_url")
	@SerializedName("webform_url")
	public String webformURL;

	@Column("priority")
	@SerializedName("priority_order")
	public int priority;

	/**
	 * Rebuilt from links by beforeSave. links has no column of its own.
	 */
	@Column("links")
	public String linkJSONArray;

	/**
	 * Only the exact string "true" enables sharing.
	 */
	@Column("share_enabled")
	public String share_enabled;

	public ArrayList<Link> links;

	public static EvdaviaDocument buildDocFromURL(String url, Context context) {
		String[] splitDocumentName = url.split("/");
		String code = splitDocumentName[splitDocumentName.length - 1];
		EvdaviaDocument document = Query.one(EvdaviaDocument.class, Queries.getDocumentsByCode, code).get();

		int timestamp = HelperFunctions.getCurrentTimestamp();

		// Unknown code: a new row is built. The column list starts with read_time because readTime
		// is set on every path below.
		if (document == null) {
			document = new EvdaviaDocument();
			document.setFieldsToSave(new ArrayList<>(Arrays.asList("read_time")));
			document.code = code;
			document.status = UNKNOWN_STATUS;
			document.userAssociated = EvdaviaDocument.DOCUMENT_NOT_SYNCED;
			document.relationshipId = timestamp;
			// The title is the localized unknown-title text, a newline, and the document URI.
			document.title = context.getResources().getString(R.string.evdavia_document_unknown_title) + "\n" + document.getDocumentURI();
			document.getFieldsToSave().addAll(Arrays.asList("code", "status", "user_associated", "relationship_id", "title"));
		}
		else if (document.userAssociated == EvdaviaDocument.DOCUMENT_UNASSOCIATED) {
			document.userAssociated = EvdaviaDocument.DOCUMENT_NOT_SYNCED;
			if (document.getFieldsToSave() == null) {
				document.setFieldsToSave(new ArrayList<>(Arrays.asList("read_time")));
			}
			document.getFieldsToSave().add("user_associated");
		}

		// Set on every path, but written only where read_time is in fieldsToSave.
		document.readTime = timestamp;

		return document;
	}

	/**
	 * Returns at once while the save runs asynchronously. The listener may be null.
	 */
	public static EvdaviaDocument saveFromURL(String url, Context context, @Nullable OnSavedCallback listener) {
		EvdaviaDocument document = buildDocFromURL(url, context);
		document.saveAsync(document.getFieldsToSave(), listener);


		return document;
	}

	public EvdaviaDocument() {

	}

	public ArrayList<String> getFieldsToSave() {
		return this.fieldsToSave;
	}

	public void setFieldsToSave(ArrayList<String> fieldsToSave) {
		this.fieldsToSave = fieldsToSave;
	}

	public boolean isReadyWebForm() {
		return webformURL != null;
	}

	public boolean isWebForm() {
		return contentType.equals(EvdaviaDocument.DOCUMENT_CONTENT_TYPE_WEBFORM);
	}

	public boolean isChannel() {
		return contentType != null && contentType.equals(EvdaviaDocument.DOCUMENT_CONTENT_TYPE_CHANNEL);
	}

	public boolean isMap() {
		return contentType != null && contentType.equals(EvdaviaDocument.DOCUMENT_CONTENT_TYPE_MAP);
	}

	/**
	 * Joins each link's JSON with commas between items, so two links give "[{...},{...}]" and an
	 * empty list gives "[]". Null links leaves linkJSONArray unchanged.
	 */
	protected void beforeSave() {
		super.beforeSave();
		if (this.links != null) {
			StringBuilder jsonArray = new StringBuilder("[");
			for (int i = 0; i < links.size(); i++) {
				jsonArray.append(links.get(i).toJSONString()).append(i < links.size() - 1 ? "," : "");
			}
			jsonArray.append("]");
			linkJSONArray = jsonArray.toString();
		}
	}

	public String getDocumentURI() {
		return "https://codes.example/" + code;
	}

	public String getDocumentWebformURI() {
		if (webformURL.startsWith("http")) {
			return webformURL;
		}

		return "https://api.service.example" + webformURL;
	}

	@Nullable
	public String getPDFDocumentName() {
		// Prefers fileLocationOld over fileLocation and returns the last path segment, so
		// "docs/a/b.pdf" gives "b.pdf". Returns null when both are null or empty.
		if (this.fileLocationOld != null && !this.fileLocationOld.isEmpty()) {
			String[] splitDocumentName = this.fileLocationOld.split("/");
			return splitDocumentName[splitDocumentName.length - 1];
		}
		else if (this.fileLocation != null && !this.fileLocation.isEmpty()) {
			String[] splitDocumentName = this.fileLocation.split("/");
			return splitDocumentName[splitDocumentName.length - 1];
		}
		else {
			return null;
		}
	}

	public void fileLocationUpdate() {
		// After this call isPDFOutdated returns false until fileLocation changes. Only
		// file_location_old is saved.
		this.fileLocationOld = this.fileLocation;
		this.save("file_location_old");
	}

	public boolean isPDFOutdated() {
		// True when the two differ, including when the old value is null and the current one is
		// set.
		return !this.fileLocation.equals(this.fileLocationOld);
	}

	public void requestDownloadPDFFile() {

	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned ? 1 : 0;
		this.save("offline");
	}

	public void setNotes(String notes) {
		this.notes = notes;
		this.save("notes");
	}

	public void keepOnDevice(boolean pin) {
		// Pinning saves only the offline column. Unpinning also resets lastViewedPage to 0 and
		// requests file removal.
		ArrayList<String> toSave = new ArrayList<>(Arrays.asList("offline"));
		this.pinned = pin ? 1 : 0;
		if (!pin) {
			// a file still being downloaded is left in place
			if (this.downloadStatus != DownloadManager.STATUS_IN_PROGRESS) {
				String fileName = getPDFDocumentName();
				if (fileName != null && !"".equals(fileName)) {
					EvdaviaApplication app = EvdaviaApplication.getInstance();
					Intent intent = new Intent(app, RemoveFilesService.class);
					intent.putExtra("EVDAVIA_DOCUMENT_FILE", fileName);
					app.startService(intent);
				}
			}
			this.lastViewedPage = 0;
			toSave.add("last_viewed_page");

		}

		// Synchronous save of one or two columns.
		this.save(toSave);
	}

	public void setIsNewDocument() {
		this.isNewDocument = 1;
		this.saveAsync("is_new_document");
	}

	public void unsetIsNewDocument() {
		this.isNewDocument = 0;
		this.saveAsync("is_new_document");
	}

	/**
	 * File removal is always requested. Known documents keep their row with userAssociated set to
	 * -1 and send an analytics event. Rows with the unknown status are deleted outright.
	 */
	public void removeFromUserAccount() {
		deletePDFFile();

		if (!UNKNOWN_STATUS.equals(this.status)) {
			this.userAssociated = EvdaviaDocument.DOCUMENT_UNASSOCIATED;
			this.saveAsync("user_associated");
			Analytics.from(EvdaviaApplication.getInstance(), this).sendDeleteDocumentEvent();
		}
		else {
			this.deleteAsync();
		}
	}

	public void reportDocument(String email, Context context) {
		new PostAbuseRequest(email, id, this.title).execute(context);

	}

	public void deletePDFFile() {
		String fileName = this.getPDFDocumentName();
		if (fileName != null && !"".equals(fileName)) {
			EvdaviaApplication app = EvdaviaApplication.getInstance();
			Intent intent = new Intent(app, RemoveFilesService.class);
			// RemoveFilesService receives only the file name, under the "EVDAVIA_DOCUMENT_FILE"
			// extra. keepOnDevice sends the same intent.
			intent.putExtra("EVDAVIA_DOCUMENT_FILE", fileName);
			app.startService(intent);
		}
	}

	public boolean isOffline() {
		return pinned == 1;
	}

	public void subscribeOnFirebase() {
		FirebaseMessaging.getInstance().subscribeToTopic(FIREBASE_TOPIC_PREFIX + this.code);
	}

	public void unsubscribeOnFirebase() {
		FirebaseMessaging.getInstance().unsubscribeFromTopic(FIREBASE_TOPIC_PREFIX + this.code);
	}

	public boolean isShareEnabled() {
		return "true".equals(share_enabled);
	}

	public void updateReadTime() {
		this.readTime = HelperFunctions.getCurrentTimestamp();
		this.save("read_time");
	}

	/**
	 * Only offline documents record a page, and only in memory, since nothing is saved here. The
	 * toast shows a 1-based page, so pg 4 reads as page 5. Returns true only when the page was
	 * recorded. Online documents get a hint toast and false.
	 */
	public boolean savePage(int pg, Context context, boolean isNew) {
		if (this.isOffline()) {
			// This skips only when pg is 0 and the stored page is already 0. pg 0 with a stored
			// page of 3 still resets to the first page.
			if (pg > 0 || this.lastViewedPage != pg) {
				this.lastViewedPage = pg;

				Toast.makeText(context, context.getResources().getString(R.string.document_save_message1) + " " + (pg + 1) + " " + context.getResources().getString(R.string.document_save_message2), Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		else {
			Toast message;
			if (isNew) {
				message = Toast.makeText(context, R.string.document_save_online_tap, Toast.LENGTH_LONG);
			}
			else {
				message = Toast.makeText(context, R.string.document_save_online, Toast.LENGTH_SHORT);
			}
			TextView messageView = message.getView().findViewById(android.R.id.message);
			// If the message view is not found, the toast is shown without the pin icon.
			if (messageView != null) {
				messageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_pin, 0, 0, 0); //icon on the left
			}
			message.show();
		}

		return false;
	}

	public void disableSharing() {
		this.share_enabled = "false";
		this.saveAsync("share_enabled");
	}

	public boolean isPublished() {
		// Both "pub" and the unknown status count as published.
		return "pub".equals(status) || EvdaviaDocument.UNKNOWN_STATUS.equals(status);
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getTitle() {
	return this.title;
	}

	@Override
	public String getURL() {
		return getDocumentURI();
	}

	/**
	 * Inner class, so each instance belongs to a document. Every value is inserted as it is inside
	 * quotes: id 5 gives "id":"5" and a null picture gives "picture":"null".
	 */
	public class Link {
		public long id;
		public String picture;
		public String resourceURI;
		public String type;
		public String url;

		public String toJSONString() {
			return "{\"id\":\"" + id + "\"," +
				"\"picture\":\"" + picture + "\"," +
				"\"resource_uri\":\"" + resourceURI + "\"," +
				"\"type\":\"" + type + "\"," +
				"\"url\":\"" + url + "\"}";
		}
	}

	/**
	 * Concrete list type of documents.
	 */
	public static class List extends ArrayList<EvdaviaDocument> {
	}
}
