/*
 * Declares the v1 endpoints as Retrofit calls. EvdaviaApplication.getApiClient turns the interface
 * into an implementation against the v1 base URL, and each method returns a Call that the caller
 * runs with execute or enqueue. Paths have no leading slash, so they resolve relative to that base
 * URL. Bodies go through the Gson converter with snake_case field names.
 */
package com.evdavia.app.network;

import com.evdavia.app.model.EvdaviaCategory;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.model.Note;
import com.evdavia.app.network.dto.AssociateDocumentRequestData;
import com.evdavia.app.network.dto.AuthenticationRequestData;
import com.evdavia.app.network.dto.AuthenticationResponseData;
import com.evdavia.app.network.dto.GetCategoriesResponseData;
import com.evdavia.app.network.dto.GetUserDocumentsResponseData;
import com.evdavia.app.network.dto.GetUserProfileResponseData;
import com.evdavia.app.network.dto.SignInWithEvernoteRequestData;
import com.evdavia.app.network.dto.SignInWithFacebookRequestData;
import com.evdavia.app.network.dto.SignInWithGoogleRequestData;
import com.evdavia.app.network.dto.UpdatePasswordRequestData;
import com.evdavia.app.network.dto.UpdateUserProfileRequestData;
import com.evdavia.app.network.dto.UserAssociatedDocument;
import com.evdavia.app.network.dto.UserProfileData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The v1 REST API (accounts, the user profile, categories, documents and the documents associated
 * with the user). Requests carry the v1 token as "Authorization: ApiKey <email>:<token>" once
 * the user is signed in (see EvdaviaApplication).
 */
public interface EvdaviaApiClient {

    /**
     * Login and signup share the request and response types; only the path differs.
     */
    @POST("user/login/")
    Call<AuthenticationResponseData> login(@Body AuthenticationRequestData data);

    @POST("user/signup/")
    Call<AuthenticationResponseData> signup(@Body AuthenticationRequestData data);

    /**
     * Third-party sign-ins post their own request types under user/login/ and get back the same
     * AuthenticationResponseData.
     */
    @POST("user/login/facebook/")
    Call<AuthenticationResponseData> loginWithFacebook(@Body SignInWithFacebookRequestData data);

    @POST("user/login/google/")
    Call<AuthenticationResponseData> loginWithGoogle(@Body SignInWithGoogleRequestData data);

    @POST("user/login/evernote/")
    Call<AuthenticationResponseData> loginWithEvernote(@Body SignInWithEvernoteRequestData data);

    @POST("user/password/")
    Call<ResponseBody> updatePassword(@Body UpdatePasswordRequestData data);

    @GET("userprofile/")
    Call<GetUserProfileResponseData> getUserProfileData();

    /**
     * The id is the profile's numeric id, placed in the path. Gson leaves out null fields, so the
     * PATCH body carries only the fields that are set.
     */
    @PATCH("userprofile/{id}/")
    Call<UserProfileData> updateUserProfileData(@Path("id") long id, @Body UpdateUserProfileRequestData data);

    /**
     * Categories live under the notebook path; the id is sent as text.
     */
    @GET("notebook/{id}/")
    Call<EvdaviaCategory> getCategory(@Path("id") String id);

    /**
     * @param ids category ids joined by ";"
     */
    @GET("notebook/set/{ids}/")
    Call<GetCategoriesResponseData> getCategories(@Path("ids") String ids);

    @GET("document/{code}/")
    Call<EvdaviaDocument> getDocumentInformation(@Path("code") String code);

    /**
     * Same endpoint as getDocumentInformation, decoded into the newmodel document class instead.
     */
    @GET("document/{code}/")
    Call<com.evdavia.app.newmodel.EvdaviaDocument> getNewDocumentInformation(@Path("code") String code);

    @GET("userdocument/")
    Call<GetUserDocumentsResponseData> getUserDocuments();

    @POST("userdocument/")
    Call<UserAssociatedDocument> associateDocument(@Body AssociateDocumentRequestData data);

    /**
     * Takes the id of the user-document relationship, not the document code; updateNote addresses
     * the same userdocument/{id}/ resource.
     */
    @DELETE("userdocument/{id}/")
    Call<ResponseBody> unassociateDocument(@Path("id") long relationshipId);

    /**
     * The Note object itself is the PATCH body, serialized by Gson.
     */
    @PATCH("userdocument/{id}/")
    Call<UserAssociatedDocument> updateNote(@Path("id") long id, @Body Note note);
}
