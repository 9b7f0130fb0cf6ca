// Replacement for the app's backend server: everything the server holds (catalogue, accounts, reports, form answers) and how it shows documents.
package com.evdavia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The server's state. Every request handler works on it while holding its lock.
 */
final class BackendState {

    static final String V1 = "/api/v1/";

    /** one abuse report */
    static final class AbuseReport {
        long id;
        String email;
        String documentId;
        String documentTitle;
        String status;
    }

    /** the answers sent to a web form */
    static final class FormAnswer {
        String formCode;
        Long accountId;
        Map<String, String> fields;
        String receivedAt;
    }

    final String baseUrl;
    final Catalogue catalogue;
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final List<AbuseReport> abuseReports = new ArrayList<>();
    final List<FormAnswer> formAnswers = new ArrayList<>();

    private long nextAccountId = 1001;
    private long nextAssociationId = 5001;
    private long nextReportId = 1;
    private final SecureRandom random = new SecureRandom();
    final Gson gson = new Gson();

    BackendState(String baseUrl, Catalogue catalogue) {
        this.baseUrl = baseUrl;
        this.catalogue = catalogue;
    }

    // ----------------------------------------------------------------------------- accounts

    Account accountByEmail(String email) {
        if (email == null) return null;
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email.trim())) return account;
        }
        return null;
    }

    /** "ApiKey <email>:<token>" */
    Account accountByV1Authorization(String header) {
        if (header == null || !header.startsWith("ApiKey ")) return null;
        String credentials = header.substring("ApiKey ".length()).trim();
        int colon = credentials.lastIndexOf(':');
        if (colon < 0) return null;
        Account account = accountByEmail(credentials.substring(0, colon));
        return account != null && account.token.equals(credentials.substring(colon + 1)) ? account : null;
    }

    /** "Token <token_v2>" */
    Account accountByV2Authorization(String header) {
        if (header == null || !header.startsWith("Token ")) return null;
        String token = header.substring("Token ".length()).trim();
        for (Account account : accounts.values()) {
            if (account.tokenV2.equals(token)) return account;
        }
        return null;
    }

    Account createAccount(String email, String password, String appLabel) {
        Account account = new Account();
        account.id = nextAccountId++;
        account.email = email.trim();
        account.password = password;
        account.appLabel = appLabel != null ? appLabel : Catalogue.DEFAULT_APP_LABEL;
        account.token = randomToken();
        account.tokenV2 = randomToken();
        account.createdAt = now();
        account.modifiedAt = account.createdAt;
        account.profile.put("user_language", "en");

        // the account's contact card is a document of its own
        Catalogue.Document card = new Catalogue.Document();
        card.code = "EVCT" + account.id;
        card.id = 900000 + account.id;
        card.contentType = "contact";
        card.categoryId = 0;
        card.appLabel = account.appLabel;
        card.contactAccountId = account.id;
        card.modifiedAt = account.createdAt;
        catalogue.documents.put(card.code, card);
        account.contactCode = card.code;

        accounts.put(account.id, account);
        return account;
    }

    /** the reply to every successful sign-in or sign-up */
    JsonObject authenticationJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("token", account.token);
        json.addProperty("token_v2", account.tokenV2);
        json.addProperty("profile_id", String.valueOf(account.id));
        json.addProperty("account_type", account.accountType);
        json.addProperty("email", account.email);
        return json;
    }

    Account.Association associate(Account account, String code) {
        Account.Association association = account.associations.get(code);
        if (association == null) {
            association = new Account.Association();
            association.id = nextAssociationId++;
            association.code = code;
            account.associations.put(code, association);
        }
        return association;
    }

    Account.Association associationById(Account account, long id) {
        for (Account.Association association : account.associations.values()) {
            if (association.id == id) return association;
        }
        return null;
    }

    AbuseReport addAbuseReport(String email, String documentId, String documentTitle, String status) {
        AbuseReport report = new AbuseReport();
        report.id = nextReportId++;
        report.email = email;
        report.documentId = documentId;
        report.documentTitle = documentTitle;
        report.status = status;
        abuseReports.add(report);
        return report;
    }

    // ----------------------------------------------------------------------------- documents

    Catalogue.Document document(String code) {
        return code == null ? null : catalogue.documents.get(code);
    }

    Catalogue.Document documentById(long id) {
        for (Catalogue.Document document : catalogue.documents.values()) {
            if (document.id == id) return document;
        }
        return null;
    }

    String title(Catalogue.Document document) {
        if (document.contactAccountId != null) {
            Account owner = accounts.get(document.contactAccountId);
            String name = owner.profile.get("full_name");
            return name != null && !name.isEmpty() ? name : owner.email;
        }
        return document.title;
    }

    /** where the document's content is served, or null for a channel */
    String fileLocation(Catalogue.Document document) {
        switch (document.contentType) {
            case "pdf":
            case "map":
            case "contact":
                return baseUrl + "files/" + document.code + ".pdf";
            case "web":
                return baseUrl + "files/" + document.code + ".zip";
            case "webform":
                return webformUrl(document);
            case "channel":
                return null;
            default:
                return baseUrl + "files/" + document.code + ".html";
        }
    }

    String webformUrl(Catalogue.Document document) {
        return baseUrl + "webforms/" + document.code + ".html";
    }

    String coverUrl(Catalogue.Document document) {
        return baseUrl + "covers/" + document.code + ".png";
    }

    String qrCodeUrl(Catalogue.Document document) {
        return baseUrl + "media/qrcodes/" + document.code + ".png";
    }

    /** what a QR code of the document holds: its short link, as the app's scanner recognises it */
    String shortLink(Catalogue.Document document) {
        return "https://short-codes.example/" + document.code;
    }

    String absolute(String url) {
        return url.contains("://") ? url : baseUrl + url;
    }

    /**
     * The document's fields under the API's (and Firestore's) names; numbers are Long, as
     * Firestore keeps them. The association, when given, adds its ownership id and notes.
     */
    Map<String, Object> documentFields(Catalogue.Document document, Account.Association association) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", document.id);
        fields.put("code", document.code);
        fields.put("title", title(document));
        fields.put("type", V1 + "notebook/" + document.categoryId + "/");
        fields.put("status", document.status);
        fields.put("content_type", document.contentType);
        fields.put("file_location", fileLocation(document));
        fields.put("cover_url", coverUrl(document));
        fields.put("qrcode_location", qrCodeUrl(document));
        fields.put("modified_at", document.modifiedAt);
        fields.put("resource_uri", V1 + "document/" + document.code + "/");
        fields.put("priority_order", (long) document.priority);
        fields.put("author_id", (long) document.authorId);
        fields.put("category_id", document.categoryId);
        Catalogue.Category category = catalogue.categories.get(document.categoryId);
        if (category != null) {
            fields.put("category_name_en_us", category.nameEnUs);
            fields.put("category_name_pt_br", category.namePtBr);
        }
        fields.put("share_enable", document.shareEnable);
        if ("webform".equals(document.contentType)) fields.put("webform_url", webformUrl(document));
        fields.put("redirect", false);
        fields.put("contact", "contact".equals(document.contentType));
        fields.put("collectible", document.collectible);
        List<Map<String, Object>> links = new ArrayList<>();
        for (Catalogue.Link link : document.links) {
            Map<String, Object> linkFields = new LinkedHashMap<>();
            linkFields.put("id", link.id);
            linkFields.put("type", link.type);
            linkFields.put("url", absolute(link.url));
            linkFields.put("resource_uri", V1 + "link/" + link.id + "/");
            links.add(linkFields);
        }
        fields.put("links", links);
        if (association != null) {
            fields.put("ownership_id", association.id);
            if (association.notes != null) fields.put("notes", association.notes);
        }
        return fields;
    }

    /** a document as the REST API answers it (both the v1 and the v2 document models read it) */
    JsonObject documentJson(Catalogue.Document document, Account.Association association) {
        JsonObject json = gson.toJsonTree(documentFields(document, association)).getAsJsonObject();
        // the v1 model keeps the share flag as text
        json.addProperty("share_enabled", String.valueOf(document.shareEnable));
        return json;
    }

    JsonObject categoryJson(Catalogue.Category category) {
        JsonObject json = new JsonObject();
        json.addProperty("id", category.id);
        json.addProperty("name_en_us", category.nameEnUs);
        json.addProperty("name_pt_br", category.namePtBr);
        json.addProperty("description_en_us", category.descriptionEnUs);
        json.addProperty("description_pt_br", category.descriptionPtBr);
        json.addProperty("resource_uri", V1 + "notebook/" + category.id + "/");
        return json;
    }

    JsonObject associationJson(Account.Association association) {
        JsonObject json = new JsonObject();
        json.addProperty("id", association.id);
        json.addProperty("resource_uri", V1 + "userdocument/" + association.id + "/");
        json.addProperty("notes", association.notes);
        json.addProperty("custom_title", association.customTitle);
        json.addProperty("my_notebook", association.myNotebook);
        json.add("document", documentJson(document(association.code), association));
        return json;
    }

    /** the v1 user profile */
    JsonObject userProfileJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.addProperty("resource_uri", V1 + "userprofile/" + account.id + "/");
        json.addProperty("email", account.email);
        json.addProperty("state", account.state);
        json.addProperty("account_type", account.accountType);
        json.addProperty("facebook_id", account.facebookId);
        json.addProperty("facebook_token", account.facebookToken);
        json.addProperty("google_id", account.googleId);
        json.addProperty("google_id_token", account.googleIdToken);
        json.addProperty("ads_from_partners", account.adsFromPartners);
        return json;
    }

    /** the v2 profile (contact card) */
    JsonObject profileJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.addProperty("user_id", String.valueOf(account.id));
        json.addProperty("email", account.email);
        for (Map.Entry<String, String> field : account.profile.entrySet()) {
            json.addProperty(field.getKey(), field.getValue());
        }
        json.addProperty("document_contact_code", account.contactCode);
        json.addProperty("document_contact_profile", fileLocation(document(account.contactCode)));
        json.add("binded_documents", badges(account));
        json.addProperty("created_at", account.createdAt);
        json.addProperty("modified_at", account.modifiedAt);
        return json;
    }

    /** the documents the account holds that the catalogue marks as badges, as BadgeData reads them */
    JsonArray badges(Account account) {
        JsonArray badges = new JsonArray();
        for (String code : account.associations.keySet()) {
            Catalogue.Document document = document(code);
            if (document == null || !document.badge) continue;
            JsonObject badge = new JsonObject();
            badge.addProperty("title", title(document));
            badge.addProperty("url", shortLink(document));
            badge.addProperty("icon_url", coverUrl(document));
            badges.add(badge);
        }
        return badges;
    }

    // ----------------------------------------------------------------------------- helpers

    String randomToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format(Locale.US, "%02x", b));
        return token.toString();
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String string(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static Map<String, String> stringMap(JsonObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (!entry.getValue().isJsonNull()) map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }
}
