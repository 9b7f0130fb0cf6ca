/*
 * Handles the server reply to an abuse report by showing one short toast: the submitted message
 * when the body is a JSON array whose first object has an accepted status, and the failed message
 * otherwise. HTTP errors, transport failures, unreadable bodies and refused statuses all end in
 * handleFailureResponse, which also logs the code and error body when an error body exists.
 */
package com.evdavia.app.network.response;

import android.content.Context;
import android.widget.Toast;

import com.evdavia.app.R;
import com.evdavia.app.helpers.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostAbuseResponse implements Callback<ResponseBody> {

    private Context context;

    public PostAbuseResponse(Context context) {
        this.context = context;
    }

    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            handleSuccessResponse(response.body());
        }
        else {
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (call.isCanceled()) {
            Logger.error(PostAbuseResponse.class.getSimpleName() + " - request was cancelled");
        }
        // Runs even for a cancelled call, so a cancellation also shows the failed toast; the null
        // body skips the warning log.
        handleFailureResponse(0, null);
    }

    private void handleSuccessResponse(ResponseBody responseBody) {
        boolean reportWorked = false;
        try {
            String result = responseBody.string();
            JSONArray ja = new JSONArray(result);
            // Reads only element 0; an empty array throws JSONException, which the catch below
            // turns into the failure path.
            String status = ja.getJSONObject(0).getString("status");
            // Any status other than "rejected" or "invalid" counts as accepted
            if (!status.equals("rejected") && !status.equals("invalid")) {
                Toast.makeText(context, R.string.document_abuse_submitted, Toast.LENGTH_SHORT).show();
                Logger.info("Abuse reported successfully: " + result);
                reportWorked = true;
            }
        }
        catch (IOException | JSONException e){
            Logger.warning("Abuse POST - Failed to get json string from result");
        }
        // Covers both a parse failure and a refused status, so each reply shows exactly one toast.
        if(!reportWorked) {
            handleFailureResponse(0, null);
        }
    }

    private void handleFailureResponse(int errorCode, ResponseBody errorBody) {
        Toast.makeText(context, R.string.document_abuse_failed, Toast.LENGTH_SHORT).show();
        if (errorBody != null) {
            Logger.warning("Failed to finish abuse report. \n Code: " + errorCode + "\n" + errorBody);
        }
    }
}
