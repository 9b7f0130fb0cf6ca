// Replacement for the app's backend server: the v1 API (accounts, user profile, categories, documents, the user's documents).
package com.evdavia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Paths under api/v1/. Calls other than the sign-ins and the public document and category reads
 * need "Authorization: ApiKey &lt;email&gt;:&lt;token&gt;" (401 without it).
 */
final class ApiV1 {

    private ApiV1() {
    }

    static void handle(BackendState state, Exchange exchange) throws IOException {
        if (exchange.is("POST", "user", "signup")) {
            signUp(state, exchange);
        } else if (exchange.is("POST", "user", "login")) {
            signIn(state, exchange);
        } else if (exchange.is("POST", "user", "login", null)) {
            socialSignIn(state, exchange, exchange.segments.get(2));
        } else if (exchange.is("GET", "notebook", "set", null)) {
            categories(state, exchange, exchange.segments.get(2));
        } else if (exchange.is("GET", "notebook", null)) {
            category(state, exchange, exchange.segments.get(1));
        } else if (exchange.is("GET", "document", null)) {
            Catalogue.Document document = state.document(exchange.segments.get(1));
            if (document == null) {
                exchange.error(404, "no such document");
            } else {
                Account account = state.accountByV1Authorization(exchange.header("Authorization"));
                exchange.json(200, state.documentJson(document, account == null ? null : account.associations.get(document.code)));
            }
        } else {
            Account account = state.accountByV1Authorization(exchange.header("Authorization"));
            boolean known = exchange.pathIs("user", "password") || exchange.pathIs("userprofile")
                    || exchange.pathIs("userprofile", null) || exchange.pathIs("userdocument")
                    || exchange.pathIs("userdocument", null);
            if (!known) return;
            if (account == null) {
                exchange.error(401, "sign in first");
            } else if (exchange.is("POST", "user", "password")) {
                updatePassword(state, exchange, account);
            } else if (exchange.is("GET", "userprofile")) {
                JsonObject list = new JsonObject();
                JsonArray objects = new JsonArray();
                objects.add(state.userProfileJson(account));
                list.add("meta", meta(1));
                list.add("objects", objects);
                exchange.json(200, list);
            } else if (exchange.is("PATCH", "userprofile", null)) {
                updateUserProfile(state, exchange, account, exchange.segments.get(1));
            } else if (exchange.is("GET", "userdocument")) {
                JsonArray objects = new JsonArray();
                for (Account.Association association : account.associations.values()) {
                    objects.add(state.associationJson(association));
                }
                JsonObject list = new JsonObject();
                list.add("meta", meta(objects.size()));
                list.add("objects", objects);
                exchange.json(200, list);
            } else if (exchange.is("POST", "userdocument")) {
                associate(state, exchange, account);
            } else if (exchange.is("DELETE", "userdocument", null)) {
                Account.Association association = association(state, account, exchange.segments.get(1));
                if (association == null) {
                    exchange.error(404, "no such document in this account");
                } else {
                    account.associations.remove(association.code);
                    exchange.noContent();
                }
            } else if (exchange.is("PATCH", "userdocument", null)) {
                Account.Association association = association(state, account, exchange.segments.get(1));
                JsonObject body = exchange.jsonObject();
                if (association == null) {
                    exchange.error(404, "no such document in this account");
                } else if (body == null || !body.has("notes")) {
                    exchange.error(400, "notes expected");
                } else {
                    association.notes = BackendState.string(body, "notes");
                    exchange.json(200, state.associationJson(association));
                }
            } else {
                exchange.error(405, "method not allowed");
            }
        }
    }

    // ----------------------------------------------------------------------------- accounts

    private static void signUp(BackendState state, Exchange exchange) throws IOException {
        JsonObject body = exchange.jsonObject();
        String email = BackendState.string(body, "email");
        String password = BackendState.string(body, "password");
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
            exchange.error(400, "email and password are required");
            return;
        }
        if (state.accountByEmail(email) != null) {
            exchange.error(400, "this email is already registered");
            return;
        }
        Account account = state.createAccount(email, password, BackendState.string(body, "app_label"));
        for (String key : new String[]{"device", "model", "product", "manufacturer"}) {
            String value = BackendState.string(body, key);
            if (value != null) account.device.put(key, value);
        }
        exchange.json(201, state.authenticationJson(account));
    }

    private static void signIn(BackendState state, Exchange exchange) throws IOException {
        JsonObject body = exchange.jsonObject();
        String email = BackendState.string(body, "email");
        String password = BackendState.string(body, "password");
        if (email == null || password == null) {
            exchange.error(400, "email and password are required");
            return;
        }
        Account account = state.accountByEmail(email);
        if (account == null) {
            exchange.error(404, "no account with this email");
        } else if (!account.password.equals(password)) {
            exchange.error(401, "wrong password");
        } else {
            exchange.json(200, state.authenticationJson(account));
        }
    }

    /**
     * facebook: {facebook_id, facebook_token}; google: {google_id, google_id_token};
     * evernote: {evernote_id, evernote_token}. The id finds the account (404 when none has it);
     * the providers hand out a new token at each sign-in and cannot be asked here to check it, so
     * the token is stored with the account in place of the one before.
     */
    private static void socialSignIn(BackendState state, Exchange exchange, String provider) throws IOException {
        JsonObject body = exchange.jsonObject();
        String id;
        String token;
        switch (provider) {
            case "facebook":
                id = BackendState.string(body, "facebook_id");
                token = BackendState.string(body, "facebook_token");
                break;
            case "google":
                id = BackendState.string(body, "google_id");
                token = BackendState.string(body, "google_id_token");
                break;
            case "evernote":
                id = BackendState.string(body, "evernote_id");
                token = BackendState.string(body, "evernote_token");
                break;
            default:
                exchange.error(404, "unknown sign-in provider");
                return;
        }
        if (id == null || token == null) {
            exchange.error(400, provider + " id and token are required");
            return;
        }
        for (Account account : state.accounts.values()) {
            String storedId = "facebook".equals(provider) ? account.facebookId
                    : "google".equals(provider) ? account.googleId : null;
            if (id.equals(storedId)) {
                if ("facebook".equals(provider)) account.facebookToken = token;
                else account.googleIdToken = token;
                exchange.json(200, state.authenticationJson(account));
                return;
            }
        }
        exchange.error(404, "no account with this " + provider + " id");
    }

    /**
     * {currentPassword, newPassword, usertoken}: the app sends the confirmation of the new password
     * as "usertoken". 401: wrong current password; 400: the confirmation differs.
     */
    private static void updatePassword(BackendState state, Exchange exchange, Account account) throws IOException {
        JsonObject body = exchange.jsonObject();
        String current = BackendState.string(body, "currentPassword");
        String next = BackendState.string(body, "newPassword");
        String confirmation = BackendState.string(body, "usertoken");
        if (current == null || !current.equals(account.password)) {
            exchange.error(401, "wrong current password");
        } else if (next == null || next.isEmpty() || (confirmation != null && !confirmation.equals(next))) {
            exchange.error(400, "the new password and its confirmation differ");
        } else {
            account.password = next;
            account.accountType = "DFT";
            account.modifiedAt = BackendState.now();
            JsonObject json = new JsonObject();
            json.addProperty("message", "password updated");
            exchange.json(200, json);
        }
    }

    /** a partial update: only the keys present in the body change */
    private static void updateUserProfile(BackendState state, Exchange exchange, Account account, String id) throws IOException {
        if (!id.equals(String.valueOf(account.id))) {
            exchange.error(403, "not your profile");
            return;
        }
        JsonObject body = exchange.jsonObject();
        if (body == null) {
            exchange.error(400, "a JSON body is expected");
            return;
        }
        if (body.has("facebook_id")) account.facebookId = BackendState.string(body, "facebook_id");
        if (body.has("facebook_token")) account.facebookToken = BackendState.string(body, "facebook_token");
        if (body.has("google_id")) account.googleId = BackendState.string(body, "google_id");
        if (body.has("google_id_token")) account.googleIdToken = BackendState.string(body, "google_id_token");
        if (body.has("ads_from_partners")) {
            JsonElement ads = body.get("ads_from_partners");
            account.adsFromPartners = ads.isJsonNull() ? null : Boolean.valueOf(ads.getAsString());
        }
        account.modifiedAt = BackendState.now();
        exchange.json(200, state.userProfileJson(account));
    }

    // ----------------------------------------------------------------------------- documents

    private static void category(BackendState state, Exchange exchange, String id) throws IOException {
        Catalogue.Category category = null;
        try {
            category = state.catalogue.categories.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (category == null) {
            exchange.error(404, "no such category");
        } else {
            exchange.json(200, state.categoryJson(category));
        }
    }

    /** ids joined by ";"; unknown ids are left out */
    private static void categories(BackendState state, Exchange exchange, String ids) throws IOException {
        JsonArray objects = new JsonArray();
        for (String id : ids.split(";")) {
            try {
                Catalogue.Category category = state.catalogue.categories.get(Long.parseLong(id.trim()));
                if (category != null) objects.add(state.categoryJson(category));
            } catch (NumberFormatException ignored) {
            }
        }
        JsonObject list = new JsonObject();
        list.add("objects", objects);
        exchange.json(200, list);
    }

    /** {document: "/api/v1/document/<code>/", customTitle?, myNotebook?} */
    private static void associate(BackendState state, Exchange exchange, Account account) throws IOException {
        JsonObject body = exchange.jsonObject();
        String uri = BackendState.string(body, "document");
        String prefix = BackendState.V1 + "document/";
        Catalogue.Document document = null;
        if (uri != null && uri.contains(prefix)) {
            String code = uri.substring(uri.indexOf(prefix) + prefix.length()).replace("/", "");
            document = state.document(code);
        }
        if (document == null) {
            exchange.error(400, "document must be the resource URI of a document");
            return;
        }
        boolean created = !account.associations.containsKey(document.code);
        Account.Association association = state.associate(account, document.code);
        String customTitle = body.has("custom_title") ? BackendState.string(body, "custom_title") : BackendState.string(body, "customTitle");
        String myNotebook = body.has("my_notebook") ? BackendState.string(body, "my_notebook") : BackendState.string(body, "myNotebook");
        if (customTitle != null) association.customTitle = customTitle;
        if (myNotebook != null) association.myNotebook = myNotebook;
        exchange.json(created ? 201 : 200, state.associationJson(association));
    }

    private static Account.Association association(BackendState state, Account account, String id) {
        try {
            return state.associationById(account, Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject meta(int count) {
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", 0);
        meta.addProperty("offset", 0);
        meta.addProperty("total_count", count);
        return meta;
    }
}
