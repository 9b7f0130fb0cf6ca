package com.evdavia.app.network;

import com.evdavia.app.network.dto.AbuseRequestData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Side services of the backend; the reply of reportAbuse is a JSON array of {"status": ...}.
 */
public interface EvdaviaServiceClient {

    @POST("abuse/")
    Call<ResponseBody> reportAbuse(@Body AbuseRequestData data);
}
