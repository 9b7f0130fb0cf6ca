/*
 * Any reply, 2xx or not, posts one UpdateNoteEvent whose flag is whether the code was 2xx; the
 * body is never read. A transport failure posts a failed event, while a cancelled call only logs
 * and posts nothing, so subscribers hear nothing of it.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.event.UpdateNoteEvent;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.UserAssociatedDocument;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports the outcome of a note update as an UpdateNoteEvent.
 */
public class UpdateNoteResponse implements Callback<UserAssociatedDocument> {

    @Override
    public void onResponse(Call<UserAssociatedDocument> call, Response<UserAssociatedDocument> response) {
        if (!response.isSuccessful()) {
            Logger.warning(UpdateNoteResponse.class.getSimpleName() + " - note update refused, response code " + response.code());
        }
        EventBus.getDefault().post(new UpdateNoteEvent(response.isSuccessful()));
    }

    @Override
    public void onFailure(Call<UserAssociatedDocument> call, Throwable t) {
        if (call.isCanceled()) {
            Logger.error(UpdateNoteResponse.class.getSimpleName() + " - request was cancelled");
        } else {
            EventBus.getDefault().post(new UpdateNoteEvent(false));
        }
    }
}
