package com.evdavia.app.network;

import com.evdavia.app.network.dto.ExploreDocumentsRequestData;
import com.evdavia.app.network.dto.ExploreDocumentsResponseData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The document search index, queried with the search body of ExploreDocumentsRequestData.
 */
public interface EvdaviaSearchClient {

    @POST("documents/_search")
    Call<ExploreDocumentsResponseData> getExploreDocuments(@Body ExploreDocumentsRequestData data);
}
