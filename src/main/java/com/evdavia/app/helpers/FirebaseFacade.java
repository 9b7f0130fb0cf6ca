/*
 * Builds Firestore paths and queries for one signed-in user and writes that user's documents,
 * profile and events. Every path is rebuilt on each call from the email currently stored in User,
 * so the email must be stored before any call, and switching it points later calls at another
 * user's data. The profile is the root document "/prod-mobile-db/<email>", and the docs and
 * categories collections sit beneath it. Capture and delete events go to a separate top-level
 * collection, each under a fresh random id. Writes return nothing to the caller, so their outcome
 * is only seen through the listeners some overloads accept.
 */
package com.evdavia.app.helpers;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import com.evdavia.app.model.Profile;
import com.evdavia.app.model.User;
import com.evdavia.app.newmodel.EvdaviaDocument;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Classe de utilidades e extração de path's do Firebase
 * Quando for personalizar o caminho do firebase usar aqui
 */
public class FirebaseFacade {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "FirebaseFacade";

    /**
     * Read on every call rather than cached, so each path follows the currently stored user.
     */
    private static String getUserEmail() {
        return User.getData("user_email");
    }

    /********************************************************/
    /**               FIREBASE REFERENCE' PATHS            **/
    /********************************************************/

    /*********
     *
     * @return String Evdavia Documents Path
     */
    public static String getEvdaviaDocumentPath() {
        // For a stored email <email> this gives "/prod-mobile-db/<email>/docs", a collection under
        // the profile document.
        return "/prod-mobile-db/" + getUserEmail() + "/docs";
    }

    /*********
     *
     * @return String Profile Path
     */
    public static String getProfileDocumentPath() {
        // Two segments make this a document path, so it is opened with document(), not
        // collection(), in getProfileDocumentRef.
        return "/prod-mobile-db/" + getUserEmail();
    }

    /*********
     *
     * @return String Evdavia Document Category Path
     */
    public static String getEvdaviaDocumentCategoriesPath() {
        return "/prod-mobile-db/" + getUserEmail() + "/categories";
    }

    /********************************************************/
    /**               FIRESTORE QUERIES                    **/
    /********************************************************/

    /**********
     *
     * @param firestoreDocId
     *
     * @return Firestore Document Reference
     */
    public static DocumentReference getFirestoreEvdaviaDocRef(String firestoreDocId) {
        // The document id is the Evdavia code (see updateDocument), so the same code always maps
        // to the same Firestore document.
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentPath())
                .document(firestoreDocId);
    }

    /***********
     *
     * @return Firestore Channels Collection
     */
    public static Query getChannelsCollectionReference() {
        // Unlike getChannelsQuery, this applies no status filter and no ordering.
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentPath())
                .whereEqualTo("content_type", "channel");
    }

    /***********
     *
     * @return Firestore categories Collection
     */
    public static Query getCategories() {
        // Categories come back sorted alphabetically by their name field.
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentCategoriesPath())
                .orderBy("category_name");
    }

    /************
     *
     * @param categoryId
     *
     * @return Firestore Category Document
     */
    public static DocumentReference getDocumentCategoryRef(long categoryId) {
        // Ids take the form "category_" plus the number, so 7 gives "category_7";
        // getFirestoreEvdaviaDocumentByCategory parses this same form back into a number.
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentCategoriesPath())
                .document("category_" + categoryId);
    }

    /************
     *
     * @return The 20 most recently read Firestore Evdavia Documents
     */
    public static Query getFirestoreRecentEvdaviaDocumentsQuery() {
        // Sorts by read_time and breaks ties by priority_order, both newest or highest first,
        // keeps only recent documents and caps the result at 20. Firestore needs a matching
        // composite index for this mix of filter and orderings.
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentPath())
                .orderBy("read_time", Query.Direction.DESCENDING)
                .orderBy("priority_order", Query.Direction.DESCENDING)
                .whereEqualTo("recent", true)
                .limit(20);
    }

    /************
     *
     * @return Published channels ordered by priority
     */
    public static Query getChannelsQuery() {
        // Only channel documents with status "pub", highest priority_order first.
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentPath())
                .whereEqualTo("content_type", "channel")
                .whereEqualTo("status", "pub")
                .orderBy("priority_order", Query.Direction.DESCENDING);
    }

    /************
     *
     * @return All recent and collectible Firestore Evdavia Documents
     */
    public static Query getFirestoreAllEvdaviaDocumentsQuery() {
        // Same filter and ordering as the recent query but with no limit, and it also requires
        // collectible to be true.
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentPath())
                .orderBy("read_time", Query.Direction.DESCENDING)
                .orderBy("priority_order", Query.Direction.DESCENDING)
                .whereEqualTo("recent", true)
                .whereEqualTo("collectible", true);
    }

    /************
     *
     * @return All Offline available Evdavia Documents
     */
    public static Query getOfflineEvdaviaDocumentsQuery() {
        // The offline flag is the field written by updateDocumentPin.
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentPath())
                .orderBy("read_time", Query.Direction.DESCENDING)
                .whereEqualTo("offline", true);
    }

    /**********************
     * @param firestoreDocumentId
     */
    public static void updateDocumentReadTime(String firestoreDocumentId) {
        // Firestore update fails if the document does not exist, and the returned task is not
        // observed, so that failure is not reported here.
        FirebaseFirestore
                .getInstance()
                .collection(getEvdaviaDocumentPath())
                .document(firestoreDocumentId)
                .update("read_time", new Date());
    }

    /**********************
     * @param firestoreDocumentId
     */
    public static void updateNotes(String firestoreDocumentId, String notes) {
        // Replaces the whole notes field with the given text.
        FirebaseFirestore
                .getInstance()
                .collection(getEvdaviaDocumentPath())
                .document(firestoreDocumentId)
                .update("notes", notes);
    }

    /***************
     *
     * @param firestoreDocumentId
     *
     * @return Firestore Document Ref for the given Document Id
     */
    public static DocumentReference getEvdaviaDocumentRef(String firestoreDocumentId) {
        // Resolves to the same reference as getFirestoreEvdaviaDocRef for the same id.
        return FirebaseFirestore
                .getInstance()
                .collection(getEvdaviaDocumentPath())
                .document(firestoreDocumentId);
    }

    /**
     * The delete and the delete event are two separate writes; neither task is awaited, so the
     * event is queued whatever the delete's outcome.
     */
    public static void deleteDocument(@NonNull String firestoreDocumentId) {
        Log.d(TAG, "Deleting.. " + firestoreDocumentId);
        FirebaseFirestore
                .getInstance()
                .collection(getEvdaviaDocumentPath())
                .document(firestoreDocumentId)
                .delete();
        saveNewDeleteEvent(firestoreDocumentId);
    }

    /**
     * Stores the page number in last_viewed_page; like the other updates it needs the document to
     * exist already.
     */
    public static void updateDocumentLastViewPage(String firestoreDocumentId, Integer lastViewedPage) {
        FirebaseFirestore
                .getInstance()
                .collection(getEvdaviaDocumentPath())
                .document(firestoreDocumentId)
                .update("last_viewed_page", lastViewedPage);
    }

    /**
     * Pinning is stored as the offline field, so pinned documents are what
     * getOfflineEvdaviaDocumentsQuery returns.
     */
    public static void updateDocumentPin(String firestoreDocumentId, boolean pin) {
        FirebaseFirestore
                .getInstance()
                .collection(getEvdaviaDocumentPath())
                .document(firestoreDocumentId)
                .update("offline", pin);
    }

    public static void updateIsNewDocument(String firestoreDocumentId, int isNewDocument) {
       // A null id is skipped silently, so no write happens.
       if(firestoreDocumentId != null) {
           FirebaseFirestore
                   .getInstance()
                   .collection(getEvdaviaDocumentPath())
                   .document(firestoreDocumentId)
                   .update("is_new_document", isNewDocument);

       }
    }

    public static void updateDocument(EvdaviaDocument evdaviaDocument) {
        // Merge keeps fields on the stored document that the object does not set, and creates the
        // document if it is absent.
        getFirestoreEvdaviaDocRef(evdaviaDocument.getCode()).set(evdaviaDocument, SetOptions.merge());
    }

    /***************
     *
     * @param evdaviaDocument
     *
     * @apiNote Save MD if it dont exist on firestore , otherwise don't
     */
    public static void saveDocumentIfNotExists(EvdaviaDocument evdaviaDocument) {
        // Existence is read first and the write happens only in the success callback; if the read
        // fails, nothing is written.
        DocumentReference docRef = getFirestoreEvdaviaDocRef(evdaviaDocument.getCode());
        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {
                if (!snapshot.exists()) {
                    // Builds the same reference as the outer docRef, which this local name
                    // shadows.
                    final DocumentReference docRef = getFirestoreEvdaviaDocRef(evdaviaDocument.getCode());
                    Log.d(TAG, "Saving new document -> " + evdaviaDocument.getCode());
                    // Only a newly created document gets a fresh read_time, which puts it at the
                    // top of the read_time-ordered queries.
                    evdaviaDocument.setReadTime(new Date());
                    // A plain set without merge writes the whole object as the new document.
                    docRef.set(evdaviaDocument);
                } else {
                    Log.d(TAG, "Document already exists on database");
                }
            }
        });
    }

    /**
     * Writes unconditionally, overwriting any stored document with this code and resetting its
     * read_time.
     */
    public static void saveDocument(EvdaviaDocument evdaviaDocument) {
        final DocumentReference docRef = getFirestoreEvdaviaDocRef(evdaviaDocument.getCode());
        Log.d(TAG, "Saving new document -> " + evdaviaDocument.getCode());
        evdaviaDocument.setReadTime(new Date());
        docRef.set(evdaviaDocument);
    }

    /**
     * The completion listener is attached to the existence read, so it fires when the read
     * finishes, success or failure, not when the set finishes.
     */
    public static void saveDocumentIfNotExists(EvdaviaDocument evdaviaDocument, OnCompleteListener<DocumentSnapshot> completeOnCompleteListener) {
        DocumentReference docRef = getFirestoreEvdaviaDocRef(evdaviaDocument.getCode());
        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {
                if (!snapshot.exists()) {
                    final DocumentReference docRef = getFirestoreEvdaviaDocRef(evdaviaDocument.getCode());
                    Log.d(TAG, "Saving new document -> " + evdaviaDocument.getCode());
                    evdaviaDocument.setReadTime(new Date());
                    docRef.set(evdaviaDocument);

                } else {
                    Log.d(TAG, "Document already exists on database");
                }
            }


        }).addOnCompleteListener(completeOnCompleteListener);

    }

    /**
     * A random UUID string, so each event gets its own document.
     */
    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds an event with action, label and a payload of capture date, user email, code and
     * processed set to false. The listener is attached to the set task and runs only if that write
     * succeeds.
     */
    public static void saveNewCaptureEvent(String code, OnSuccessListener<Void> onSuccessListener) {

        Map<String, Object> eventMap = new HashMap<>();
        Map<String, Object> payloadMap = new HashMap<>();

        payloadMap.put("captureDate", new Date());
        payloadMap.put("email", getUserEmail());
        payloadMap.put("processed", false);
        payloadMap.put("code", code);

        eventMap.put("action", "NC");
        eventMap.put("label", "bnibrasil");
        eventMap.put("payload", payloadMap);

        // A fresh id per call means capturing the same code twice stores two separate events.
        String eventId = generateUUID();
        Log.d(TAG, "New capture event -> " + eventId);

        // The event collection is at the database root, outside the per-user path.
        FirebaseFirestore.getInstance()
                .collection("prod-mobile-db-evt-hub")
                .document(eventId)
                .set(eventMap)
                .addOnSuccessListener(onSuccessListener);
    }

    /**
     * Writes the same event as the overload above, with no way to observe the result.
     */
    public static void saveNewCaptureEvent(String code) {
        Map<String, Object> eventMap = new HashMap<>();
        Map<String, Object> payloadMap = new HashMap<>();

        payloadMap.put("captureDate", new Date());
        payloadMap.put("email", getUserEmail());
        payloadMap.put("processed", false);
        payloadMap.put("code", code);

        eventMap.put("action", "NC");
        eventMap.put("label", "bnibrasil");
        eventMap.put("payload", payloadMap);

        String eventId = generateUUID();
        Log.d(TAG, "New capture event -> " + eventId);

        FirebaseFirestore.getInstance()
                .collection("prod-mobile-db-evt-hub")
                .document(eventId).set(eventMap);
    }

    /**
     * Called by deleteDocument; its payload carries deletedDate in place of captureDate, and its
     * action value differs from the capture event.
     */
    public static void saveNewDeleteEvent(String code) {
        Map<String, Object> eventMap = new HashMap<>();
        Map<String, Object> payloadMap = new HashMap<>();

        payloadMap.put("deletedDate", new Date());
        payloadMap.put("email", getUserEmail());
        payloadMap.put("processed", false);
        payloadMap.put("code", code);

        eventMap.put("action", "ND");
        eventMap.put("label", "bnibrasil");
        eventMap.put("payload", payloadMap);

        String eventId = generateUUID();
        Log.d(TAG, "New delete event -> " + eventId);

        FirebaseFirestore.getInstance()
                .collection("prod-mobile-db-evt-hub")
                .document(eventId).set(eventMap);
    }

    public static Query getFirestoreEvdaviaDocumentByCategory(String category) {
        // Expects the "category_<id>" form, so "category_7" splits into "category" and "7" and
        // gives 7. Input with no underscore throws ArrayIndexOutOfBoundsException, and a
        // non-numeric id throws NumberFormatException.
        String[] categoryParts = category.split("_");
        Long id = Long.valueOf(categoryParts[1]);
        return FirebaseFirestore.getInstance()
                .collection(getEvdaviaDocumentPath())
                .orderBy("read_time", Query.Direction.DESCENDING)
                .whereEqualTo("category_id", id);
    }

    /**
     * Opens the user's root document, the same document the docs and categories collections live
     * under.
     */
    public static DocumentReference getProfileDocumentRef() {
        return FirebaseFirestore
                .getInstance()
                .document(getProfileDocumentPath());
    }

    public static void updateProfile(Profile profile) {
        DocumentReference profileDocRef = getProfileDocumentRef();
        // Merge keeps profile fields the object does not set.
        profileDocRef.set(profile, SetOptions.merge());
    }

    /**
     * The listener receives the snapshot task, so callers must check both success and
     * snapshot.exists().
     */
    public static void getProfile(OnCompleteListener<DocumentSnapshot> completeOnCompleteListener) {
        getProfileDocumentRef().get().addOnCompleteListener(completeOnCompleteListener);
    }

    public static void updateProfileQrCodeUrl(String qrCodeUrl) {
        DocumentReference profileDocRef = getProfileDocumentRef();
        // Firestore update fails when the profile document has not been created yet, for example
        // before updateProfile has run.
        profileDocRef.update("qrcode_url", qrCodeUrl);
    }
}
