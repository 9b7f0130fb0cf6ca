/*
 * Builds the JSON body of a document search as a query, a sort list and a limit of 50 hits. The
 * two-argument constructor filters by distance from a point and orders by priority, then by
 * distance. The no-argument constructor keeps only explore documents and orders by priority alone.
 * Both add a match on the build flavor's applabel, so results are limited to this build's label.
 */
package com.evdavia.app.network.dto;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdavia.app.helpers.HelperFunctions;

public class ExploreDocumentsRequestData {

    private static final String REQUEST_DISTANCE = "4000m";
    private static final int REQUEST_SIZE = 50;
    public JsonObject query;
    public JsonArray sort;
    public int size = REQUEST_SIZE;

    /**
     * The same location object is attached to both the geo_distance filter and the _geo_distance
     * sort, so both measure from one point.
     */
    public ExploreDocumentsRequestData(double lat, double lon) {
        JsonObject geoObject = new JsonObject();
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lon", lon);
        JsonObject geoDistance = new JsonObject();
        geoDistance.addProperty("distance", REQUEST_DISTANCE);
        geoDistance.add("location", location);
        JsonObject geoDistanceJsonObject = new JsonObject();
        geoDistanceJsonObject.add("geo_distance", geoDistance);
        // The resulting query is {bool: {filter: {geo_distance: {distance: 4000m, location}},
        // must: {match: {applabel}}}}.
        JsonObject filter = new JsonObject();
        filter.add("filter", geoDistanceJsonObject);
        filter.add("must", buildMatchQuery());
        this.query = new JsonObject();
        this.query.add("bool", filter);
        JsonObject priorityOrderObject = new JsonObject();
        priorityOrderObject.addProperty("order", "desc");
        JsonObject geoDistanceSorting = new JsonObject();
        geoDistanceSorting.addProperty("order", "desc");
        JsonObject geoLocationObject = new JsonObject();
        geoLocationObject.add("location", location);
        geoLocationObject.addProperty("order", "asc");
        geoLocationObject.addProperty("unit", "m");
        geoLocationObject.addProperty("distance_type", "arc");
        // priority_order is added before _geo_distance, and JsonObject keeps insertion order, so
        // each hit's sort array returns priority at index 0 and distance at index 1, which is the
        // layout ExploreDocumentData reads.
        JsonObject geoDistanceSort = new JsonObject();
        geoDistanceSort.add("priority_order", priorityOrderObject);
        geoDistanceSort.add("_geo_distance", geoLocationObject);
        this.sort = new JsonArray();
        this.sort.add(geoDistanceSort);
    }

    /**
     * Hits from this query carry a single sort value, so ExploreDocumentData.isGeoDocument is
     * false for them and no distance is shown.
     */
    public ExploreDocumentsRequestData() {
        JsonObject exploreObject = new JsonObject();
        exploreObject.addProperty("explore", true);
        JsonObject exploreJsonObject = new JsonObject();
        exploreJsonObject.add("term", exploreObject);
        // must takes an array here, so the explore term and the applabel match must both hold.
        JsonArray arrayObject = new JsonArray();
        arrayObject.add(exploreJsonObject);
        arrayObject.add(buildMatchQuery());
        JsonObject booleanObject = new JsonObject();
        booleanObject.add("must", arrayObject);
        this.query = new JsonObject();
        this.query.add("bool", booleanObject);

        JsonObject priorityOrderObject = new JsonObject();
        priorityOrderObject.addProperty("order", "desc");
        JsonObject publicViewObject = new JsonObject();
        publicViewObject.addProperty("order", "desc");
        JsonObject priorityObject = new JsonObject();
        priorityObject.add("priority_order", priorityOrderObject);
        this.sort = new JsonArray();
        this.sort.add(priorityObject);
    }

    private JsonObject buildMatchQuery() {
        JsonObject matchObject = new JsonObject();
        matchObject.add("match", buildAppLabelQuery());
        return matchObject;
    }

    private JsonObject buildAuthorQuery() {
        JsonObject publisherObject = new JsonObject();
        publisherObject.addProperty("author_id", HelperFunctions.getWhiteLabelId());
        return publisherObject;
    }

    private JsonObject buildAppLabelQuery() {
        JsonObject applabelObject = new JsonObject();
        applabelObject.addProperty("applabel", HelperFunctions.getFlavor());
        return applabelObject;
    }

}
