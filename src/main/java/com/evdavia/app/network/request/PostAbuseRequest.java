/*
 * Reports abuse through the service client with the reporter's email, the item id as decimal text
 * and a title. The context given to execute goes only to the response handler.
 */
package com.evdavia.app.network.request;

import android.content.Context;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.dto.AbuseRequestData;
import com.evdavia.app.network.response.PostAbuseResponse;

public class PostAbuseRequest {

    private AbuseRequestData data;

    public PostAbuseRequest (String email, long evdaviaId, String title) {
        // Long.toString(42) yields "42", so the id travels as a string.
        data = new AbuseRequestData (email, Long.toString (evdaviaId), title);
    }

    public void execute (Context context) {
        EvdaviaApplication.getInstance ().getServiceClient ().reportAbuse (data)
                .enqueue (new PostAbuseResponse (context));
    }

}
