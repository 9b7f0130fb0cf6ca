package com.evdavia.app.event;

/**
 * Event notifying that the offline resume was clicked
 */
public class OfflineResumeEvent {
}
