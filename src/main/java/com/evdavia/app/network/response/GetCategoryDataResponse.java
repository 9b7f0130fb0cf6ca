/*
 * Stores a fetched category locally and reports failures. A successful reply is saved
 * asynchronously, while server errors and connection failures post a GetDocumentInfoFailureEvent
 * carrying a string resource id, only when a user is signed in. Cancelled calls are only logged.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.R;
import com.evdavia.app.event.GetDocumentInfoFailureEvent;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.EvdaviaCategory;
import com.evdavia.app.model.User;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCategoryDataResponse implements Callback<EvdaviaCategory> {
        @Override
        public void onResponse(Call<EvdaviaCategory> call, Response<EvdaviaCategory> response) {
            if(response.isSuccessful()){
                handleSuccessResponse(response.body());
            }else{
                handleFailureResponse(response.code(), response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<EvdaviaCategory> call, Throwable t) {
            if(call.isCanceled()) Logger.error(GetCategoryDataResponse.class.getSimpleName() + " - request was cancelled");
            else notifyFailure(R.string.no_connection_to_get_document_data);
        }

        private void handleSuccessResponse(EvdaviaCategory category){
            // The body is saved in the background with no completion callback.
            category.saveAsync();
        }

        private void handleFailureResponse(int code, ResponseBody responseBody){
            // Every non-success status maps to the same server-error message; the code and body
            // are not read.
            notifyFailure(R.string.server_error);
        }

        private void notifyFailure(int errorMessage){
            // With no user signed in, failures are silent.
            if(User.isSigned())EventBus.getDefault().post(new GetDocumentInfoFailureEvent(errorMessage));
        }

    }
