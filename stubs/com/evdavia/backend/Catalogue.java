// Replacement for the app's backend server: the document catalogue (categories, documents, channels), read from catalogue.json.
package com.evdavia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue the server starts with. catalogue.json is looked for next to this class on the
 * class path, then at the path in the system property "evdavia.backend.catalogue", then at
 * stubs/com/evdavia/backend/catalogue.json under the working directory.
 */
final class Catalogue {

    static final String DEFAULT_APP_LABEL = "bnibrasil";
    static final String DEFAULT_MODIFIED_AT = "2019-05-02T10:00:00";
    static final int DEFAULT_AUTHOR_ID = 7;

    static final class Category {
        long id;
        String nameEnUs;
        String namePtBr;
        String descriptionEnUs;
        String descriptionPtBr;
    }

    static final class Link {
        long id;
        String type;
        /** absolute, or relative to the server's base URL */
        String url;
    }

    static final class Document {
        String code;
        long id;
        String title;
        String text;
        String contentType;
        long categoryId;
        int authorId = DEFAULT_AUTHOR_ID;
        int priority;
        String status = "pub";
        boolean shareEnable = true;
        boolean collectible = true;
        boolean publicView = true;
        boolean explore;
        boolean video;
        /** shown as a badge on the contact card of an account that holds it */
        boolean badge;
        String appLabel = DEFAULT_APP_LABEL;
        Double lat;
        Double lon;
        double locationDistance;
        String modifiedAt = DEFAULT_MODIFIED_AT;
        List<Link> links = new ArrayList<>();
        /** for a channel: the codes of its documents */
        List<String> channelDocuments = new ArrayList<>();
        /** for a contact document: the id of the account whose card it is */
        Long contactAccountId;

        boolean isChannel() {
            return "channel".equals(contentType);
        }

        boolean hasLocation() {
            return lat != null && lon != null;
        }
    }

    final Map<Long, Category> categories = new LinkedHashMap<>();
    final Map<String, Document> documents = new LinkedHashMap<>();

    static Catalogue load() {
        try (Reader reader = new InputStreamReader(open(), StandardCharsets.UTF_8)) {
            return parse(new JsonParser().parse(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read catalogue.json", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream("catalogue.json");
        if (in != null) return in;
        String property = System.getProperty("evdavia.backend.catalogue");
        File file = property != null ? new File(property) : new File("stubs/com/evdavia/backend/catalogue.json");
        if (!file.isFile()) {
            throw new IOException("catalogue.json is neither on the class path nor at " + file.getAbsolutePath());
        }
        return new FileInputStream(file);
    }

    private static Catalogue parse(JsonObject root) {
        Catalogue catalogue = new Catalogue();
        for (JsonElement element : root.getAsJsonArray("categories")) {
            JsonObject json = element.getAsJsonObject();
            Category category = new Category();
            category.id = json.get("id").getAsLong();
            category.nameEnUs = string(json, "name_en_us");
            category.namePtBr = string(json, "name_pt_br");
            category.descriptionEnUs = string(json, "description_en_us");
            category.descriptionPtBr = string(json, "description_pt_br");
            catalogue.categories.put(category.id, category);
        }
        long linkId = 1;
        for (JsonElement element : root.getAsJsonArray("documents")) {
            JsonObject json = element.getAsJsonObject();
            Document document = new Document();
            document.code = json.get("code").getAsString();
            document.id = json.get("id").getAsLong();
            document.title = string(json, "title");
            document.text = string(json, "text");
            document.contentType = string(json, "content_type");
            document.categoryId = json.get("category_id").getAsLong();
            document.priority = json.has("priority_order") ? json.get("priority_order").getAsInt() : 0;
            if (json.has("author_id")) document.authorId = json.get("author_id").getAsInt();
            if (json.has("status")) document.status = json.get("status").getAsString();
            if (json.has("share_enable")) document.shareEnable = json.get("share_enable").getAsBoolean();
            if (json.has("collectible")) document.collectible = json.get("collectible").getAsBoolean();
            if (json.has("public_view")) document.publicView = json.get("public_view").getAsBoolean();
            if (json.has("explore")) document.explore = json.get("explore").getAsBoolean();
            if (json.has("video")) document.video = json.get("video").getAsBoolean();
            if (json.has("badge")) document.badge = json.get("badge").getAsBoolean();
            if (json.has("applabel")) document.appLabel = json.get("applabel").getAsString();
            if (json.has("modified_at")) document.modifiedAt = json.get("modified_at").getAsString();
            if (json.has("location")) {
                JsonObject location = json.getAsJsonObject("location");
                document.lat = location.get("lat").getAsDouble();
                document.lon = location.get("lon").getAsDouble();
                document.locationDistance = json.get("location_distance").getAsDouble();
            }
            if (json.has("links")) {
                for (JsonElement linkElement : json.getAsJsonArray("links")) {
                    JsonObject linkJson = linkElement.getAsJsonObject();
                    Link link = new Link();
                    link.id = linkId++;
                    link.type = linkJson.get("type").getAsString();
                    link.url = linkJson.get("url").getAsString();
                    document.links.add(link);
                }
            }
            if (json.has("documents")) {
                JsonArray codes = json.getAsJsonArray("documents");
                for (JsonElement code : codes) document.channelDocuments.add(code.getAsString());
            }
            catalogue.documents.put(document.code, document);
        }
        return catalogue;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
