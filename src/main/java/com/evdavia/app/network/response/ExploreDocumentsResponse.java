/*
 * Filters an explore search result and hands it to the listener given at construction. On success
 * it keeps only public documents that are either not geo documents or within distance, then passes
 * that list, possibly empty, to onDocumentsResult. Unsuccessful replies and failures are only
 * logged, and the listener is not called.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.ExploreDocumentData;
import com.evdavia.app.network.dto.ExploreDocumentsResponseData;
import com.evdavia.app.network.request.ExploreDocumentsRequest;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExploreDocumentsResponse implements Callback<ExploreDocumentsResponseData> {

    /**
     * Receives the filtered list, once per successful reply.
     */
    private ExploreDocumentsRequest.ExploreDocumentsResultListener mListener;

    public ExploreDocumentsResponse(ExploreDocumentsRequest.ExploreDocumentsResultListener listener){
        mListener = listener;
    }

    @Override
    public void onResponse(Call<ExploreDocumentsResponseData> call, Response<ExploreDocumentsResponseData> response) {
        if(response.isSuccessful()){

            ArrayList<ExploreDocumentData> docsWithinDistance = new ArrayList<>();
            ArrayList<ExploreDocumentData> docs = response.body().hits.documents;

            // A null documents list still produces a call to the listener, with an empty list.
            if(docs != null){
                // For example, a public non-geo document is kept, a public geo document outside
                // distance is dropped, and a private document is dropped wherever it is.
                for(ExploreDocumentData d : docs) if(d.isPublic() && (!d.isGeoDocument() || d.isWithinDistance())) docsWithinDistance.add(d);
            }

            mListener.onDocumentsResult(docsWithinDistance);
        }else{
            Logger.error("Failed response code: " + response.code());
        }
    }

    @Override
    public void onFailure(Call<ExploreDocumentsResponseData> call, Throwable t) {
        Logger.error("Explore documents request failure");
        t.printStackTrace();
    }
}
