package com.evdavia.app.network;

import com.evdavia.app.network.dto.EventHubData;
import com.evdavia.app.network.dto.EventHubDataResponse;
import com.evdavia.app.network.dto.ProfileRequestData;
import com.evdavia.app.network.response.GetChannelDocumentsDataResponse;
import com.evdavia.app.network.response.MediaResponseData;
import com.evdavia.app.newmodel.EvdaviaDocument;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The v2 REST API (profiles, the event hub, channels and media). Requests carry
 * "Authorization: Token <user_api_token_v2>" when a v2 token is stored (see EvdaviaApplication).
 */
public interface EvdaviaApiClientV2 {

    @GET("profile/")
    Call<ProfileRequestData> getProfileData();

    /**
     * @param code the code of the contact's document
     */
    @GET("profile/contact/{code}/")
    Call<ProfileRequestData> getContactData(@Path("code") String code);

    @PATCH("profile/")
    Call<ProfileRequestData> updateProfileData(@Body ProfileRequestData data);

    @POST("eventhub/")
    Call<EventHubDataResponse> notifyEventHub(@Body EventHubData data);

    /**
     * The "NC" (new capture) event; the reply is the captured document.
     */
    @POST("eventhub/capture/")
    Call<EvdaviaDocument> notifyNewCaptureEventHub(@Body EventHubData data);

    @GET("channel/{code}/documents/")
    Call<GetChannelDocumentsDataResponse> getChannelDocuments(@Path("code") String code);

    @GET("media/{code}/")
    Call<MediaResponseData> getMediaData(@Path("code") String documentCode);
}
