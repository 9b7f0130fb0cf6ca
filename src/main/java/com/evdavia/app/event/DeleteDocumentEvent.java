package com.evdavia.app.event;

/**
 * Event notifying that the current document was deleted and should be removed from all the views
 */
public class DeleteDocumentEvent {

    /**
     * Code of the deleted document; views holding this code should drop it.
     */
    public String documentCode;

    public DeleteDocumentEvent(String documentCode) {
        this.documentCode = documentCode;
    }
}
