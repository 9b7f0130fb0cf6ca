/*
 * Updates note text for a given id. The text is wrapped in a Note at construction, and execute
 * sends the id and the Note to the API client's updateNote call.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.model.Note;
import com.evdavia.app.network.response.UpdateNoteResponse;

public class UpdateNoteRequest {
    private long id;
    private Note notes;

    public UpdateNoteRequest(long id, String text){
        this.id = id;
        this.notes = new Note(text);
    }

    public void execute() {
        EvdaviaApplication.getInstance().getApiClient().updateNote(id, notes).enqueue(new UpdateNoteResponse());
    }
}
