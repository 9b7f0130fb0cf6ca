/*
 * Synchronizes the local document database with the user's account on the remote API, in six
 * ordered steps on the IntentService worker thread. It sends pending associations, sends pending
 * removals, then fetches and saves the user's documents. It then fetches their categories,
 * subscribes to their Firebase topics, and deletes local documents and categories missing from the
 * fetched list. Steps four to six run only when step three returns a non-empty list. A static
 * syncThread marks a run in progress, onDestroy interrupts it, and every step is followed by an
 * interrupt check. A completed run posts a SyncUserDocumentsEvent on EventBus.
 */
package com.evdavia.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.event.SyncUserDocumentsEvent;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.helpers.Queries;
import com.evdavia.app.model.EvdaviaCategory;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.network.EvdaviaApiClient;
import com.evdavia.app.network.dto.AssociateDocumentRequestData;
import com.evdavia.app.network.dto.GetCategoriesResponseData;
import com.evdavia.app.network.dto.GetUserDocumentsResponseData;
import com.evdavia.app.network.dto.UserAssociatedDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.Query;

public class SyncUserDocumentsService extends IntentService {
	private static final String TAG = "SyncUserDocumentsService";
	/**
	 * Static, so it is shared by every instance of the service. Non-null means a sync is running,
	 * and it is the thread onDestroy interrupts.
	 */
	private static Thread syncThread;
	private EvdaviaApiClient mcApiClient;

	public SyncUserDocumentsService() {
		super(SyncUserDocumentsService.class.getSimpleName());

		// The API client is taken from the application once, when the service is constructed.
		mcApiClient = EvdaviaApplication.getInstance().getApiClient();
	}

	@Override
	public void onDestroy() {
		if (syncThread != null) {
			// The interrupt is picked up by the Thread.interrupted checks in onHandleIntent, which
			// stop the run after the current step.
			syncThread.interrupt();
			syncThread = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent that arrives while syncThread is set is ignored rather than queued for a
		// second run.
		if (syncThread == null) {
			syncThread = Thread.currentThread();

			associateDocumentsToUserOnService();
			// Thread.interrupted clears the flag as it reads it. An interrupt from onDestroy or
			// from a sleep in a step ends the run here.
			if (Thread.interrupted()) {
				return;
			}

			unassociateDocumentsFromUserOnService();
			if (Thread.interrupted()) {
				return;
			}

			List<EvdaviaDocument> userDocuments = getUserDocumentsOnService();
			if (Thread.interrupted()) {
				return;
			}

			// A null result means no connection, a failed request, or an account with no
			// documents. Steps four to six are then skipped, but the finish event is still posted.
			if (userDocuments != null && userDocuments.size() > 0) {
				getCategoriesDataOnService(userDocuments);
				if (Thread.interrupted()) {
					return;
				}

				subscribeTopicsOnFirebase(userDocuments);
				if (Thread.interrupted()) {
					return;
				}

				deleteOtherDocumentsThan(userDocuments);
				if (Thread.interrupted()) {
					return;
				}
			}

			Logger.debug(TAG + " - Notify the finish of Sync process");
			EventBus.getDefault().post(new SyncUserDocumentsEvent());

			// Reached only when no interrupt was seen, since every early return leaves the field
			// set.
			syncThread = null;
		}
	}

	private void associateDocumentsToUserOnService() {
		Logger.debug(TAG + " - STEP #1 -> Start");

		Logger.debug(TAG + " - STEP #1 -> Verify the Internet Connection");
		boolean isConnected = HelperFunctions.isInternetConnectionAvailable();

		if (isConnected) {
			// Picks rows waiting to be linked to the user's account on the server.
			CursorList<EvdaviaDocument> unassociatedDocs =
					Query.many(EvdaviaDocument.class, Queries.getDocumentsByAssociation, EvdaviaDocument.DOCUMENT_NOT_SYNCED).get();

			for (EvdaviaDocument document : unassociatedDocs.asList()) {
				// A document that has a code but no resourceURI first gets its URI from the
				// server. If that request fails, the document is skipped below and retried on a
				// later sync.
				if ((document.resourceURI == null || document.resourceURI.equals("")) && document.code != null) {
					Logger.debug(TAG + " - STEP #1 -> Try get data of Evdavia Document: " + document.code);
					try {
						Response<EvdaviaDocument> addResponse = mcApiClient.getDocumentInformation(document.code).execute();
						if (addResponse.isSuccessful())
							document.resourceURI = addResponse.body().resourceURI;
						else Logger.debug(TAG + " - STEP #1 -> Response code = " + addResponse.code());
					} catch (IOException e) {
						Logger.debug(TAG + " - STEP #1 -> " + e.getMessage());
					}
				}

				if (document.resourceURI != null && !document.resourceURI.equals("") && document.code != null) {
					AssociateDocumentRequestData data = new AssociateDocumentRequestData();
					data.document = document.resourceURI;
					if (data.document != null && !data.document.equals("")) {
						Logger.debug(TAG + " - STEP #1 -> Try associate Evdavia Document: " + document.code);
						try {
							Response<UserAssociatedDocument> addResponse = mcApiClient.associateDocument(data).execute();
							if (addResponse.isSuccessful()) {
								Logger.debug(TAG + " - STEP #2 -> Evdavia Document associated successfully !!!");

								UserAssociatedDocument result = addResponse.body();
								document.relationshipId = result.id;
								document.notes = result.notes;
								document.userAssociated = EvdaviaDocument.DOCUMENT_SYNCED;
								// Only the association columns are written, so other local fields
								// of the row are left unchanged.
								document.save(Arrays.asList("relationship_id", "user_associated", "notes"));
							} else Logger.debug(TAG + " - STEP #1 -> Response code = " + addResponse.code());
						} catch (IOException e) {
							Logger.debug(TAG + " - STEP #1 -> " + e.getMessage());
						}
					} else {
						Logger.error(getClass().toString()+" failed to associate document - invalid resourceURI");
					}
				}
			}

			unassociatedDocs.close();

		} else Logger.debug(TAG + " - STEP #1 -> There is no internet connection");

		Logger.debug(TAG + " - STEP #1 -> Finish");
	}

	private void unassociateDocumentsFromUserOnService() {
		Logger.debug(TAG + " - STEP #2 -> Start");

		Logger.debug(TAG + " - STEP #2 -> Verify the Internet Connection");
		boolean isConnected = HelperFunctions.isInternetConnectionAvailable();

		if (isConnected) {
			Logger.debug(TAG + " - STEP #2 -> Get all Evdavia Documents not synced on database");
			// Picks rows the user removed locally, which still need removing on the server.
			CursorList<EvdaviaDocument> removedDocs =
					Query.many(EvdaviaDocument.class, Queries.getDocumentsByAssociation, EvdaviaDocument.DOCUMENT_UNASSOCIATED).get();

			Logger.debug(TAG + " - STEP #2 -> Iterate above all returned Evdavia Documents");
			for (EvdaviaDocument document : removedDocs.asList()) {
				Logger.debug(TAG + " - STEP #2 -> Try unassociate Evdavia Document: " + document.code);
				try {
					Response<?> response = mcApiClient.unassociateDocument(document.relationshipId).execute();
					if (response.isSuccessful()) {
						Logger.debug(TAG + " - STEP #2 -> Evdavia Document unassociated successfully !!!");

						// Unsubscribed topic for the unassociated document
						document.unsubscribeOnFirebase();
						Logger.debug(TAG + " - STEP #2 -> Unsubscribed \"" + document.code + "\" topic");

						// The local row is deleted only after the server confirms, so a failed
						// request leaves it to be retried on the next sync.
						document.delete();
					} else Logger.debug(TAG + " - STEP #2 -> Response code = " + response.code());
				} catch (IOException e) {
					Logger.debug(TAG + " - STEP #2 -> " + e.getMessage());
				}
			}

			removedDocs.close();

		} else Logger.debug(TAG + " - STEP #2 -> There is no internet connection");

		Logger.debug(TAG + " - STEP #2 -> Finish");
	}

	private List<EvdaviaDocument> getUserDocumentsOnService() {
		Logger.debug(TAG + " - STEP #3 -> Start");

		// Stays null unless the server returns at least one document.
		List<EvdaviaDocument> returnedDocuments = null;

		Logger.debug(TAG + " - STEP #3 -> Verify the Internet Connection");
		boolean isConnected = HelperFunctions.isInternetConnectionAvailable();

		if (isConnected) {
			Logger.debug(TAG + " - STEP #3 -> Try to execute the GET User Evdavia Documents request");
			try {
				Response<GetUserDocumentsResponseData> response = mcApiClient.getUserDocuments().execute();
				if (response.isSuccessful()) {
					Logger.debug(TAG + " - STEP #3 -> Checking the request results...");
					List<UserAssociatedDocument> objects = response.body().objects;
					if (objects != null && objects.size() != 0) {
						Logger.debug(TAG + " - STEP #3 -> The Evdavia Documents on User account were returned");
						returnedDocuments = getReturnedDocuments(objects);
					} else {
						Logger.debug(TAG + " - STEP #3 -> Service returned \"No Evdavia Documents\" on User account");
						// An empty account clears the local synced documents and their categories,
						// and the method still returns null.
						handleNoDocumentsOnUserAccount();
					}
				} else Logger.debug(TAG + " - STEP #1 -> Response code = " + response.code());
			} catch (IOException e) {
				Logger.debug(TAG + " - STEP #3 -> " + e.getMessage());
			}
		} else Logger.debug(TAG + " - STEP #3 -> There is no internet connection");

		Logger.debug(TAG + " - STEP #3 -> Finish");

		return returnedDocuments;
	}

	private void handleNoDocumentsOnUserAccount() {
		// Builds a filter such as "id!=3 AND id!=7" from the category ids of the synced documents,
		// with " AND " placed only between terms.
		StringBuilder categoriesFilter = new StringBuilder("");

		Logger.debug(TAG + " - STEP #3 -> Get All Midiacodes synced from Database...");
		CursorList<EvdaviaDocument> midiacodes =
				Query.many(EvdaviaDocument.class, Queries.getDocumentsByAssociation, EvdaviaDocument.DOCUMENT_SYNCED).get();

		Logger.debug(TAG + " - STEP #3 -> Iterate above the registers...");
		for (EvdaviaDocument document : midiacodes) {
			// Each category id appears once for each document that uses it, which only repeats a
			// term in the filter.
			categoriesFilter.append(categoriesFilter.toString().equals("") ? "" : " AND ");
			categoriesFilter.append("id!=");
			categoriesFilter.append(document.categoryId);
		}

		if (midiacodes.size() > 0) {
			Logger.debug(TAG + " - STEP #3 -> Delete all Midiacodes synced on Database...");
			ModelList.from(midiacodes).deleteAll();
		}

		String filterString = categoriesFilter.toString();
		// With no synced documents the filter is empty, so no category is deleted.
		if (!filterString.equals("")) {
			Logger.debug(TAG + " - STEP #3 -> Delete all removed Categories on Service...");
			// Deletes every category whose id differs from all the collected ids. The ids come
			// from the local rows, so they are numbers placed straight into the SQL.
			ModelList.from(
					Query.many(EvdaviaCategory.class,
							"SELECT * FROM notebooks WHERE " + filterString).get()
			).deleteAll();
		}
	}

	private List<EvdaviaDocument> getReturnedDocuments(List<UserAssociatedDocument> userDocuments) {
		ModelList<EvdaviaDocument> docsAdded = new ModelList<>();
		List<List<String>> columnLists = new ArrayList<>();

		// i indexes columnLists during the save below. readTimeOffset keeps new read times
		// distinct.
		int i = 0, readTimeOffset = 0;
		Logger.debug(TAG + " - STEP #3 -> Iterate above the returned Evdavia Documents...");
		for (UserAssociatedDocument objectDoc : userDocuments) {
			EvdaviaDocument doc = objectDoc.document;
			doc.relationshipId = objectDoc.id;
			doc.notes = objectDoc.notes;

			// These columns are always written. read_time and user_associated are added only when
			// the local state calls for it, so existing values survive the save.
			List<String> columns = new LinkedList<>(
					Arrays.asList(
							"code",
							"id",
							"cover_url",
							"modified_at",
							"file_location",
							"file_location_old",
							"qrcode_location",
							"resource_uri",
							"status",
							"title",
							"type",
							"notebook_id",
							"relationship_id",
							"webform_url",
							"valid_to",
							"share_enabled",
							"content_type",
							"contact",
							"notes",
							"redirect",
							"priority",
							"links"
					)
			);

			EvdaviaDocument evdaviaDocument = Query.one(EvdaviaDocument.class,
					Queries.getDocumentsByCode, objectDoc.document.code).get();

			if (evdaviaDocument == null || evdaviaDocument.readTime == 0) {
				// For example, at timestamp T the first new document gets T, the second T+1 and
				// the third T+2, so documents with no read time never share one.
				doc.readTime = HelperFunctions.getCurrentTimestamp() + readTimeOffset++;
				columns.add("read_time");
			}

			// Rows already marked as synced or unassociated keep their local state. A row marked
			// unassociated stays pending removal.
			if (evdaviaDocument == null || evdaviaDocument.userAssociated == EvdaviaDocument.DOCUMENT_NOT_SYNCED) {
				doc.userAssociated = EvdaviaDocument.DOCUMENT_SYNCED;
				columns.add("user_associated");
			}

			// The category id is the last non-empty path segment of type. split drops trailing
			// empty strings, so "a/b/42/" gives "42". A non-numeric last segment makes parseLong
			// throw.
			String[] typeParts = doc.type.split("/");
			doc.categoryId = Long.parseLong(typeParts[typeParts.length - 1]);
			if (!doc.isPublished()) {
				Logger.debug(TAG + " - STEP #3 -> Mark unpublished document: " + doc.getDocumentURI());
				doc.keepOnDevice(false);
				doc.disableSharing();
				doc.unsetIsNewDocument();
			}

			// For documents not kept offline, the current file location is also stored as the old
			// location.
			if (!doc.isOffline()) {
				doc.fileLocationOld = doc.fileLocation;
			}
			
			docsAdded.add(doc);
			// columnLists is filled in step with docsAdded, so index i matches each document to
			// its own column list.
			columnLists.add(columns);
		}

		if (docsAdded.size() > 0) {
			Logger.debug(TAG + " - STEP #3 -> Save all Evdavia Documents collected...");
			// From Android N on, documents are saved one at a time with a two-second pause after
			// each. Earlier versions save them all in one call with a column list per model.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				for (EvdaviaDocument doc : docsAdded) {
					doc.save(columnLists.get(i));
					i++;
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// The interrupt flag is set again so that the check in onHandleIntent
						// still stops the run.
						Thread.currentThread().interrupt();
					}
				}
			} else {
				docsAdded.saveAll(columnLists);
			}
		}

		return docsAdded;
	}

	private void getCategoriesDataOnService(List<EvdaviaDocument> userDocuments) {
		Logger.debug(TAG + " - STEP #4 -> Start");

		Logger.debug(TAG + " - STEP #4 -> Verify the Internet Connection");
		boolean isConnected = HelperFunctions.isInternetConnectionAvailable();

		if (isConnected) {
			Logger.debug(TAG + " - STEP #4 -> Collecting Categories on returned Evdavia Documents !!!");
			List<String> catIds = new ArrayList<>();
			for (EvdaviaDocument document : userDocuments) {
				String[] typeParts = document.type.split("/");
				String catId = typeParts[typeParts.length - 1];
				// Duplicate ids are skipped, so documents in categories 3, 7 and 3 produce the
				// filter "3;7".
				if (!catIds.contains(catId)) catIds.add(catId);
			}
			String catIdsFilter = TextUtils.join(";", catIds);

			Logger.debug(TAG + " - STEP #4 -> Try to execute the GET Categories data request");
			try {
				Response<GetCategoriesResponseData> response = mcApiClient.getCategories(catIdsFilter).execute();
				if (response.isSuccessful()) {
					Logger.debug(TAG + " - STEP #4 -> Save all returned Categories on Database");
					ModelList<EvdaviaCategory> categories = new ModelList<>();
					categories.addAll(response.body().objects);
					// Every category the server returns is saved. Those not returned are left as
					// they are.
					categories.saveAll();
				} else Logger.debug(TAG + " - STEP #4 -> Response code = " + response.code());
			} catch (IOException e) {
				Logger.debug(TAG + " - STEP #4 -> " + e.getMessage());
			}
		} else Logger.debug(TAG + " - STEP #4 -> There is no internet connection");

		Logger.debug(TAG + " - STEP #4 -> Finish");
	}

	private void subscribeTopicsOnFirebase(List<EvdaviaDocument> userDocuments) {
		Logger.debug(TAG + " - STEP #5 -> Start");
		Logger.debug(TAG + " - STEP #5 -> Subscribe topics of Evdavia Documents from User account on Firebase...");

		for (EvdaviaDocument document : userDocuments) {
			// Every document from the fetched list is subscribed again on each sync, including
			// ones subscribed before.
			document.subscribeOnFirebase();
			Logger.debug(TAG + " - Subscribed to \"" + document.code + "\" topic");
			// Samsung devices pause briefly between topic subscriptions
			if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}

		Logger.debug(TAG + " - STEP #5 -> Finish");
	}

	private void deleteOtherDocumentsThan(List<EvdaviaDocument> userDocuments) {
		Logger.debug(TAG + " - STEP #6 -> Start");

		Logger.debug(TAG + " - STEP #6 -> Generate queries strings...");
		StringBuilder docsFilter = new StringBuilder("");
		StringBuilder categoriesFilter = new StringBuilder("");
		// Query arguments: the user_associated value first, then one code per placeholder
		List<Object> docsArgs = new ArrayList<>();
		// This argument fills the first placeholder, in user_associated!=?, so it must stay in
		// front of the codes.
		docsArgs.add(EvdaviaDocument.DOCUMENT_NOT_SYNCED);

		for (EvdaviaDocument document : userDocuments) {
			docsFilter.append(docsFilter.toString().equals("") ? "" : " AND ");
			// The code is passed as a bound argument instead of being joined into the SQL, unlike
			// the category ids below.
			docsFilter.append("code!=?");
			docsArgs.add(document.code);

			String[] typeParts = document.type.split("/");
			String catId = typeParts[typeParts.length - 1];
			categoriesFilter.append(categoriesFilter.toString().equals("") ? "" : " AND ");
			categoriesFilter.append("id!=");
			categoriesFilter.append(catId);
		}
		Logger.debug(TAG + " - STEP #6 -> Evdavia Documents query string = \"" + docsFilter.toString() + "\"");
		Logger.debug(TAG + " - STEP #6 -> Categories query string = \"" + categoriesFilter.toString() + "\"");

		if (!TextUtils.isEmpty(docsFilter.toString())) {
			Logger.debug(TAG + " - STEP #6 -> Delete all Evdavia Documents removed by the User...");

			// For documents A and B this runs "WHERE user_associated!=? AND code!=? AND code!=?"
			// with the not-synced value, A and B. That deletes every row not in the user's list,
			// except rows still waiting to be associated.
			ModelList.from(
					Query.many(EvdaviaDocument.class,
							"SELECT * FROM documents WHERE user_associated" +
									"!=? AND " + docsFilter.toString(), docsArgs.toArray()
							).get()
			).deleteAll();
		}

		if (!TextUtils.isEmpty(categoriesFilter.toString())) {
			Logger.debug(TAG + " - STEP #6 -> Delete all non used Categories on App...");
			// Deletes every local category that no fetched document refers to.
			ModelList.from(
					Query.many(EvdaviaCategory.class,
							"SELECT * FROM notebooks WHERE " + categoriesFilter.toString()
							).get()
			).deleteAll();
		}

		Logger.debug(TAG + " - STEP #6 -> Finish");
	}
}
