/*
 * Requests one category by id from the API client and hands the reply to GetCategoryDataResponse.
 * The id is passed through unchanged.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.response.GetCategoryDataResponse;

public class GetCategoryDataRequest {
    private String categoryId;

    public GetCategoryDataRequest(String id){
        categoryId = id;
    }

    public void execute(){
        EvdaviaApplication.getInstance().getApiClient().getCategory(categoryId)
                .enqueue(new GetCategoryDataResponse());
    }
}
