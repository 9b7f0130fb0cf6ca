/*
 * Maps the search reply's outer hits object to Hits, whose inner hits array becomes the list of
 * ExploreDocumentData.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExploreDocumentsResponseData {

    public class Hits {

        @SerializedName("hits")
        public ArrayList<ExploreDocumentData> documents;

    }

    @SerializedName("hits")
    public Hits hits;

}
