package com.evdavia.app.event;

/**
 * Event notifying that the document content view referenced by the
 * fragment should be refreshed in this fragment can be referenced
 * to notes too (e.g. saved document content ontological notes)
 */
public class UpdateDocumentContentEvent {
}
