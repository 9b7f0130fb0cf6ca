package com.evdavia.app.event;

/**
 * Event notifying that all resume was clicked
 */
public class AllResumeEvent {
}
