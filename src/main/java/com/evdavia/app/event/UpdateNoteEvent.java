package com.evdavia.app.event;

/**
 * Event notifying that a note update finished, with its result
 */
public class UpdateNoteEvent {

    /**
     * True when the note update succeeded.
     */
    public boolean isSuccess;

    public UpdateNoteEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
