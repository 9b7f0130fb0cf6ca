/*
 * Fetches explore documents from the search client, either unfiltered or around a
 * latitude/longitude pair, and gives the listener to the response handler. The constructor fixes
 * the mode once through mIsGeoRequest, and execute builds the matching request body.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.dto.ExploreDocumentData;
import com.evdavia.app.network.dto.ExploreDocumentsRequestData;
import com.evdavia.app.network.response.ExploreDocumentsResponse;

import java.util.ArrayList;

public class ExploreDocumentsRequest {

    private ExploreDocumentsResultListener mListener;
    private double mLatitude;
    private double mLongitude;
    /**
     * This flag is set only by the constructors: false for the listener-only form and true for the
     * coordinate form.
     */
    private boolean mIsGeoRequest;


    //-------------------------------------------------------------------------
    // Interfaces
    //-------------------------------------------------------------------------

    public interface ExploreDocumentsResultListener {
        void onDocumentsResult (ArrayList<ExploreDocumentData> documents);
    }

    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    public ExploreDocumentsRequest(ExploreDocumentsResultListener mListener){
        this.mListener = mListener;
        // The coordinates keep their default 0.0 here, and execute ignores them because the flag
        // is false.
        this.mIsGeoRequest = false;
    }

    public ExploreDocumentsRequest(ExploreDocumentsResultListener mListener, double latitude, double longitude){
        this.mListener = mListener;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mIsGeoRequest = true;
    }

    /**
     * Each call enqueues a new asynchronous request, so two calls start two requests that share
     * one listener.
     */
    public void execute(){

        if (!mIsGeoRequest){
            EvdaviaApplication.getInstance().getSearchClient().getExploreDocuments(new ExploreDocumentsRequestData())
                    .enqueue(new ExploreDocumentsResponse(mListener));
        } else {
            // The coordinates are passed on exactly as given; nothing here checks their range.
            EvdaviaApplication.getInstance().getSearchClient().getExploreDocuments(new ExploreDocumentsRequestData(mLatitude, mLongitude))
                    .enqueue(new ExploreDocumentsResponse(mListener));
        }
    }


}
