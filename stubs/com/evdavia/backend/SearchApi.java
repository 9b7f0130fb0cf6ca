// Replacement for the app's backend server: the document search index (search/documents/_search), answering the query DSL the app sends.
package com.evdavia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every catalogue document (not the contact cards) is indexed with the source fields title, code,
 * cover_location, public_view, priority_order, modified_at, explore, location_distance, applabel,
 * content_type and location {lat, lon}.
 * <p>
 * Queries: bool (must, filter, should, must_not; an object or an array each), term, match,
 * match_all and geo_distance (arc distance). Sort: an array whose items are a field name or an
 * object; an object's keys are sort criteria in their written order, each a field with
 * {"order": ...} or "_geo_distance" with a point, order and unit. Each hit carries the values
 * it was sorted by in "sort". "size" limits the hits (10 when absent).
 */
final class SearchApi {

    private static final double EARTH_RADIUS_M = 6371008.7714;
    private static final Set<String> GEO_OPTIONS = new HashSet<>(Arrays.asList(
            "distance", "distance_type", "validation_method", "order", "unit", "mode", "ignore_unmapped", "_name"));

    private SearchApi() {
    }

    static void handle(BackendState state, Exchange exchange) throws IOException {
        if (!exchange.pathIs("documents", "_search")) return;
        if (!exchange.method.equals("POST") && !exchange.method.equals("GET")) {
            exchange.error(405, "method not allowed");
            return;
        }
        JsonObject body = exchange.jsonObject();
        if (body == null) body = new JsonObject();
        try {
            exchange.json(200, search(state, body));
        } catch (IllegalArgumentException | IllegalStateException | ClassCastException e) {
            exchange.error(400, "bad query: " + e.getMessage());
        }
    }

    private static final class Hit {
        JsonObject source;
        List<Double> sort = new ArrayList<>();
        List<Boolean> descending = new ArrayList<>();
    }

    static JsonObject search(BackendState state, JsonObject body) {
        JsonElement query = body.get("query");
        List<Hit> hits = new ArrayList<>();
        for (Catalogue.Document document : state.catalogue.documents.values()) {
            if (document.contactAccountId != null) continue;
            JsonObject source = source(state, document);
            // Without a sort, hits keep the catalogue's order, whereas Elasticsearch, whose query
            // DSL this imitates, ranks unsorted hits by relevance score.
            if (query == null || matches(query, source)) {
                Hit hit = new Hit();
                hit.source = source;
                hits.add(hit);
            }
        }

        JsonElement sort = body.get("sort");
        if (sort != null) {
            JsonArray criteria = sort.isJsonArray() ? sort.getAsJsonArray() : single(sort);
            for (Hit hit : hits) {
                for (JsonElement criterion : criteria) addSortValues(criterion, hit);
            }
            Collections.sort(hits, new Comparator<Hit>() {
                @Override
                public int compare(Hit a, Hit b) {
                    for (int i = 0; i < a.sort.size(); i++) {
                        int order = Double.compare(a.sort.get(i), b.sort.get(i));
                        if (order != 0) return a.descending.get(i) ? -order : order;
                    }
                    return 0;
                }
            });
        }

        int size = body.has("size") ? body.get("size").getAsInt() : 10;
        int from = body.has("from") ? body.get("from").getAsInt() : 0;
        JsonArray hitsJson = new JsonArray();
        for (int i = from; i < hits.size() && i < from + size; i++) {
            Hit hit = hits.get(i);
            JsonObject json = new JsonObject();
            json.addProperty("_index", "documents");
            json.addProperty("_type", "_doc");
            json.addProperty("_id", hit.source.get("code").getAsString());
            // Every hit gets a null score here, and the response reports a fixed took of 1, while
            // Elasticsearch computes relevance scores when no sort is given and reports the real
            // time taken.
            json.add("_score", JsonNull.INSTANCE);
            json.add("_source", hit.source);
            if (sort != null) {
                JsonArray values = new JsonArray();
                for (Double value : hit.sort) values.add(value);
                json.add("sort", values);
            }
            hitsJson.add(json);
        }
        JsonObject hitsObject = new JsonObject();
        hitsObject.addProperty("total", hits.size());
        hitsObject.add("max_score", JsonNull.INSTANCE);
        hitsObject.add("hits", hitsJson);
        JsonObject result = new JsonObject();
        result.addProperty("took", 1);
        result.addProperty("timed_out", false);
        result.add("hits", hitsObject);
        return result;
    }

    private static JsonObject source(BackendState state, Catalogue.Document document) {
        JsonObject source = new JsonObject();
        source.addProperty("title", document.title);
        source.addProperty("code", document.code);
        source.addProperty("cover_location", state.coverUrl(document));
        source.addProperty("public_view", document.publicView);
        source.addProperty("priority_order", document.priority);
        source.addProperty("modified_at", document.modifiedAt);
        source.addProperty("explore", document.explore);
        source.addProperty("applabel", document.appLabel);
        source.addProperty("content_type", document.contentType);
        if (document.hasLocation()) {
            source.addProperty("location_distance", document.locationDistance);
            JsonObject location = new JsonObject();
            location.addProperty("lat", document.lat);
            location.addProperty("lon", document.lon);
            source.add("location", location);
        }
        return source;
    }

    // ----------------------------------------------------------------------------- queries

    private static boolean matches(JsonElement query, JsonObject source) {
        JsonObject object = query.getAsJsonObject();
        for (Map.Entry<String, JsonElement> clause : object.entrySet()) {
            if (!matchesClause(clause.getKey(), clause.getValue(), source)) return false;
        }
        return true;
    }

    private static boolean matchesClause(String type, JsonElement value, JsonObject source) {
        switch (type) {
            case "bool":
                return matchesBool(value.getAsJsonObject(), source);
            case "match_all":
                return true;
            case "term":
                for (Map.Entry<String, JsonElement> term : value.getAsJsonObject().entrySet()) {
                    JsonElement wanted = term.getValue().isJsonObject() ? term.getValue().getAsJsonObject().get("value") : term.getValue();
                    if (!sameValue(source.get(term.getKey()), wanted)) return false;
                }
                return true;
            case "match":
                for (Map.Entry<String, JsonElement> match : value.getAsJsonObject().entrySet()) {
                    JsonElement wanted = match.getValue().isJsonObject() ? match.getValue().getAsJsonObject().get("query") : match.getValue();
                    if (!textMatches(source.get(match.getKey()), wanted)) return false;
                }
                return true;
            case "geo_distance":
                return withinDistance(value.getAsJsonObject(), source);
            default:
                // Any query type outside the few handled here ends the search with a 400 error,
                // though Elasticsearch accepts many more.
                throw new IllegalArgumentException("unsupported query " + type);
        }
    }

    private static boolean matchesBool(JsonObject bool, JsonObject source) {
        for (String occurrence : new String[]{"must", "filter"}) {
            if (bool.has(occurrence)) {
                for (JsonElement clause : asArray(bool.get(occurrence))) {
                    if (!matches(clause, source)) return false;
                }
            }
        }
        if (bool.has("must_not")) {
            for (JsonElement clause : asArray(bool.get("must_not"))) {
                if (matches(clause, source)) return false;
            }
        }
        // A minimum_should_match key in the bool is ignored, so one matching should clause is
        // always enough, unlike Elasticsearch, which honours that setting.
        if (bool.has("should") && !bool.has("must") && !bool.has("filter")) {
            for (JsonElement clause : asArray(bool.get("should"))) {
                if (matches(clause, source)) return true;
            }
            return false;
        }
        return true;
    }

    private static boolean sameValue(JsonElement actual, JsonElement wanted) {
        if (actual == null || actual.isJsonNull() || wanted == null) return false;
        JsonPrimitive a = actual.getAsJsonPrimitive();
        JsonPrimitive w = wanted.getAsJsonPrimitive();
        if (a.isBoolean()) return a.getAsBoolean() == (w.isBoolean() ? w.getAsBoolean() : Boolean.parseBoolean(w.getAsString()));
        if (a.isNumber()) return a.getAsDouble() == w.getAsDouble();
        return a.getAsString().equals(w.getAsString());
    }

    /** any word of the query among the words of the field, ignoring case */
    private static boolean textMatches(JsonElement actual, JsonElement wanted) {
        if (actual == null || actual.isJsonNull() || wanted == null) return false;
        Set<String> words = new HashSet<>(Arrays.asList(actual.getAsString().toLowerCase(Locale.ROOT).split("\\W+")));
        for (String word : wanted.getAsString().toLowerCase(Locale.ROOT).split("\\W+")) {
            if (!word.isEmpty() && words.contains(word)) return true;
        }
        return false;
    }

    private static boolean withinDistance(JsonObject geo, JsonObject source) {
        double limit = meters(geo.get("distance").getAsString());
        for (Map.Entry<String, JsonElement> field : geo.entrySet()) {
            if (GEO_OPTIONS.contains(field.getKey())) continue;
            JsonElement location = source.get(field.getKey());
            if (location == null || !location.isJsonObject()) return false;
            return distance(field.getValue().getAsJsonObject(), location.getAsJsonObject()) <= limit;
        }
        throw new IllegalArgumentException("geo_distance without a point");
    }

    // ----------------------------------------------------------------------------- sorting

    private static void addSortValues(JsonElement criterion, Hit hit) {
        if (criterion.isJsonPrimitive()) {
            addFieldValue(criterion.getAsString(), false, hit);
            return;
        }
        for (Map.Entry<String, JsonElement> entry : criterion.getAsJsonObject().entrySet()) {
            if (entry.getKey().equals("_geo_distance")) {
                addDistanceValue(entry.getValue().getAsJsonObject(), hit);
            } else {
                JsonElement options = entry.getValue();
                // Only order is read from a field's sort options; a missing option is ignored
                // here, so documents without the field always sort last, whereas Elasticsearch
                // honours it.
                String order = options.isJsonObject() ? BackendState.string(options.getAsJsonObject(), "order") : options.getAsString();
                addFieldValue(entry.getKey(), "desc".equalsIgnoreCase(order), hit);
            }
        }
    }

    private static void addFieldValue(String field, boolean descending, Hit hit) {
        JsonElement value = hit.source.get(field);
        double number;
        if (value == null || value.isJsonNull()) {
            number = descending ? -Double.MAX_VALUE : Double.MAX_VALUE;
        } else if (value.getAsJsonPrimitive().isBoolean()) {
            number = value.getAsBoolean() ? 1 : 0;
        } else {
            number = value.getAsDouble();
        }
        hit.sort.add(number);
        hit.descending.add(descending);
    }

    private static void addDistanceValue(JsonObject options, Hit hit) {
        String unit = options.has("unit") ? options.get("unit").getAsString() : "m";
        boolean descending = "desc".equalsIgnoreCase(BackendState.string(options, "order"));
        double value = Double.MAX_VALUE;
        for (Map.Entry<String, JsonElement> field : options.entrySet()) {
            if (GEO_OPTIONS.contains(field.getKey())) continue;
            JsonElement location = hit.source.get(field.getKey());
            if (location != null && location.isJsonObject()) {
                value = distance(field.getValue().getAsJsonObject(), location.getAsJsonObject()) / meters("1" + unit);
            }
        }
        hit.sort.add(value);
        hit.descending.add(descending);
    }

    // ----------------------------------------------------------------------------- geometry

    /** great-circle distance in meters */
    private static double distance(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(from.get("lat").getAsDouble());
        double lat2 = Math.toRadians(to.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.get("lon").getAsDouble() - from.get("lon").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** "4000m", "4km", "2mi", ... in meters */
    private static double meters(String distance) {
        String text = distance.trim().toLowerCase(Locale.ROOT);
        int split = 0;
        while (split < text.length() && (Character.isDigit(text.charAt(split)) || text.charAt(split) == '.')) split++;
        double value = Double.parseDouble(text.substring(0, split));
        switch (text.substring(split).trim()) {
            case "":
            case "m":
            case "meters":
                return value;
            case "km":
            case "kilometers":
                return value * 1000;
            case "mi":
            case "miles":
                return value * 1609.344;
            case "yd":
            case "yards":
                return value * 0.9144;
            case "ft":
            case "feet":
                return value * 0.3048;
            case "cm":
                return value / 100;
            default:
                throw new IllegalArgumentException("unknown distance unit in " + distance);
        }
    }

    private static JsonArray asArray(JsonElement element) {
        return element.isJsonArray() ? element.getAsJsonArray() : single(element);
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
