package com.evdavia.app.event;

/**
 * Event notifying that it should be fired an event to refresh all the user documents
 */
public class SyncUserDocumentsEvent {
}
