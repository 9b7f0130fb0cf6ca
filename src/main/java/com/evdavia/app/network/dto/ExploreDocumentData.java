/*
 * Wraps one search hit. The document's fields live in the nested Source read from _source, and
 * each getter reads straight from it, so source must be non-null before any getter runs. The sort
 * array returned beside each hit decides whether distance data exist: two entries mean a geo
 * query, and index 1 then holds the distance that getDistance and isWithinDistance read.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExploreDocumentData implements Serializable {

    @SerializedName("_source")
    public Source source;
    @SerializedName("sort")
    private ArrayList<Double> sort;

    public String getTitle() {
        return source.title;
    }

    public String getCode() {
        return source.code;
    }

    public String getCover() {
        return source.cover;
    }

    public Boolean isPublic() {
        return source.published;
    }

    public int getPriority() {
        return source.priority;
    }

    public String getModifiedAt() {
        return source.modifiedAt;
    }

    public Boolean getExplore() {
        return source.explore;
    }

    /**
     * Truncates to whole meters, so 1234.7 gives "1234 m"; a hit that is not from a geo query
     * gives null.
     */
    public String getDistance() {
        return isGeoDocument() ? this.sort.get(1).intValue() + " m" : null;
    }

    /**
     * Compares the returned distance with the document's own location_distance limit, so 800.0
     * against a limit of 1000.0 gives true.
     */
    public boolean isWithinDistance() {
        return isGeoDocument()
                ? this.sort.get(1) <= this.source.distance
                : false;
    }

    // Geo queries return two sort values: priority and distance in meters
    public boolean isGeoDocument() { return this.sort.size() == 2; }

    private class Source implements Serializable {

        @SerializedName("title")
        public String title;
        @SerializedName("code")
        public String code;
        @SerializedName("cover_location")
        public String cover;
        @SerializedName("public_view")
        public Boolean published;
        @SerializedName("priority_order")
        public int priority;
        @SerializedName("modified_at")
        public String modifiedAt;
        @SerializedName("explore")
        public boolean explore;
        @SerializedName("location_distance")
        public double distance;

    }

}
