// Replacement for the app's backend server: the v2 API (profiles and contact cards, the event hub, channels, media).
package com.evdavia.backend;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Paths under api/v2/. The own profile and the event hub need "Authorization: Token &lt;token_v2&gt;"
 * (401 without it).
 */
final class ApiV2 {

    /** the profile fields the owner may change */
    private static final Set<String> EDITABLE_PROFILE_FIELDS = new HashSet<>(Arrays.asList(
            "full_name", "additional_email", "picture_url", "state_name", "country", "city", "address",
            "cell_phone", "additional_phone", "position", "company", "website", "business_area",
            "linkedin_url", "facebook_url", "instagram_url", "youtube_url", "other_url", "user_language"));

    private ApiV2() {
    }

    static void handle(BackendState state, Exchange exchange) throws IOException {
        Account account = state.accountByV2Authorization(exchange.header("Authorization"));

        if (exchange.is("GET", "profile", "contact", null)) {
            Account owner = null;
            for (Account candidate : state.accounts.values()) {
                if (candidate.contactCode.equals(exchange.segments.get(2))) owner = candidate;
            }
            if (owner == null) {
                exchange.error(404, "no contact card with this code");
            } else {
                exchange.json(200, state.profileJson(owner));
            }
        } else if (exchange.is("GET", "channel", null, "documents")) {
            channelDocuments(state, exchange, exchange.segments.get(1));
        } else if (exchange.is("GET", "media", null)) {
            Catalogue.Document document = state.document(exchange.segments.get(1));
            if (document == null) {
                exchange.error(404, "no such document");
            } else {
                JsonObject qrCode = new JsonObject();
                qrCode.addProperty("type", "qrcode");
                qrCode.addProperty("file", state.qrCodeUrl(document));
                JsonArray results = new JsonArray();
                results.add(qrCode);
                JsonObject page = new JsonObject();
                page.addProperty("count", results.size());
                page.add("results", results);
                exchange.json(200, page);
            }
        } else if (exchange.pathIs("profile") || exchange.pathIs("eventhub") || exchange.pathIs("eventhub", "capture")) {
            if (account == null) {
                exchange.error(401, "sign in first");
            } else if (exchange.is("GET", "profile")) {
                exchange.json(200, state.profileJson(account));
            } else if (exchange.is("PATCH", "profile") || exchange.is("PUT", "profile")) {
                updateProfile(state, exchange, account);
            } else if (exchange.is("POST", "eventhub", "capture")) {
                newCapture(state, exchange, account);
            } else if (exchange.is("POST", "eventhub")) {
                event(state, exchange, account);
            } else {
                exchange.error(405, "method not allowed");
            }
        }
    }

    private static void updateProfile(BackendState state, Exchange exchange, Account account) throws IOException {
        JsonObject body = exchange.jsonObject();
        if (body == null) {
            exchange.error(400, "a JSON body is expected");
            return;
        }
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!EDITABLE_PROFILE_FIELDS.contains(field.getKey())) continue;
            if (field.getValue().isJsonNull()) {
                account.profile.remove(field.getKey());
            } else {
                account.profile.put(field.getKey(), field.getValue().getAsString());
            }
        }
        account.modifiedAt = BackendState.now();
        exchange.json(200, state.profileJson(account));
    }

    /**
     * "NC" {payload: {code}}: adds the document to the account, writes it into the user's
     * documents in Firestore and answers with it.
     */
    private static void newCapture(BackendState state, Exchange exchange, Account account) throws IOException {
        JsonObject body = exchange.jsonObject();
        String eventName = BackendState.string(body, "event_name");
        JsonObject payload = body != null && body.has("payload") && body.get("payload").isJsonObject()
                ? body.getAsJsonObject("payload") : null;
        String code = BackendState.string(payload, "code");
        if (!"NC".equals(eventName) || code == null) {
            exchange.error(400, "an NC event with a code is expected");
            return;
        }
        Catalogue.Document document = state.document(code);
        if (document == null) {
            exchange.error(404, "no document with this code");
            return;
        }
        boolean added = !account.associations.containsKey(code);
        Account.Association association = state.associate(account, code);

        Map<String, Object> fields = state.documentFields(document, association);
        fields.put("recent", !document.isChannel());
        fields.put("read_time", new Date());
        if (added) fields.put("is_new_document", 1L);
        userDocuments(account).document(code).set(fields, SetOptions.merge());
        if (!document.isChannel()) writeCategory(state, account, document.categoryId);

        exchange.json(200, state.documentJson(document, association));
    }

    /**
     * The user's category of a captured document, with the number of the account's documents in
     * it, under the user's categories in Firestore (where the app's category list reads them).
     */
    private static void writeCategory(BackendState state, Account account, long categoryId) {
        Catalogue.Category category = state.catalogue.categories.get(categoryId);
        if (category == null) return;
        long total = 0;
        for (String code : account.associations.keySet()) {
            Catalogue.Document member = state.document(code);
            if (member != null && member.categoryId == categoryId && !member.isChannel()) total++;
        }
        Map<String, Object> fields = new java.util.LinkedHashMap<>();
        fields.put("category_id", categoryId);
        fields.put("category_name", category.nameEnUs);
        fields.put("category_name_en_us", category.nameEnUs);
        fields.put("category_name_pt_br", category.namePtBr);
        fields.put("total", total);
        FirebaseFirestore.getInstance().collection("/prod-mobile-db/" + account.email + "/categories")
                .document("category_" + categoryId).set(fields, SetOptions.merge());
    }

    /**
     * "NR" (refresh) and "FR" (forced resync) write the current server data of every document of
     * the account into the user's Firestore documents; "ND" {payload: {code}} removes a document
     * from the account. The answer's message is what was done ("ND": the code).
     */
    private static void event(BackendState state, Exchange exchange, Account account) throws IOException {
        JsonObject body = exchange.jsonObject();
        String eventName = BackendState.string(body, "event_name");
        JsonObject payload = body != null && body.has("payload") && body.get("payload").isJsonObject()
                ? body.getAsJsonObject("payload") : null;
        JsonObject reply = new JsonObject();
        if ("NR".equals(eventName) || "FR".equals(eventName)) {
            int count = 0;
            for (Account.Association association : account.associations.values()) {
                Catalogue.Document document = state.document(association.code);
                if (document == null) continue;
                userDocuments(account).document(association.code).set(state.documentFields(document, association), SetOptions.merge());
                count++;
            }
            reply.addProperty("message", eventName + ": " + count + " documents synchronised");
            exchange.json(200, reply);
        } else if ("ND".equals(eventName)) {
            String code = BackendState.string(payload, "code");
            if (code == null || account.associations.remove(code) == null) {
                exchange.error(404, "no such document in this account");
                return;
            }
            reply.addProperty("message", code);
            exchange.json(200, reply);
        } else if ("NC".equals(eventName)) {
            newCapture(state, exchange, account);
        } else {
            exchange.error(400, "unknown event " + eventName);
        }
    }

    /**
     * The "ND" events {action, payload: {email, code, processed}} that the app writes into the
     * Firestore collection prod-mobile-db-evt-hub: the document leaves the account (as with "ND"
     * over REST) and the event is marked processed.
     */
    static void listenToEventHub() {
        final CollectionReference hub = FirebaseFirestore.getInstance().collection("prod-mobile-db-evt-hub");
        hub.whereEqualTo("action", "ND").whereEqualTo("payload.processed", false)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                        for (DocumentChange change : snapshot.getDocumentChanges()) {
                            if (change.getType() != DocumentChange.Type.ADDED) continue;
                            DocumentSnapshot event = change.getDocument();
                            BackendState state = EvdaviaBackend.state();
                            synchronized (state) {
                                Account account = state.accountByEmail(event.getString("payload.email"));
                                if (account != null) account.associations.remove(event.getString("payload.code"));
                            }
                            hub.document(event.getId()).update("payload.processed", true);
                        }
                    }
                });
    }

    private static void channelDocuments(BackendState state, Exchange exchange, String code) throws IOException {
        Catalogue.Document channel = state.document(code);
        if (channel == null || !channel.isChannel()) {
            exchange.error(404, "no channel with this code");
            return;
        }
        JsonArray results = new JsonArray();
        for (String memberCode : channel.channelDocuments) {
            Catalogue.Document member = state.document(memberCode);
            if (member != null && "pub".equals(member.status)) results.add(state.documentJson(member, null));
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", results.size());
        page.add("results", results);
        exchange.json(200, page);
    }

    /** the collection FirebaseFacade reads the user's documents from */
    private static com.google.firebase.firestore.CollectionReference userDocuments(Account account) {
        return FirebaseFirestore.getInstance().collection("/prod-mobile-db/" + account.email + "/docs");
    }
}
