package com.evdavia.app.event;

/**
 * Event notifying that the recent resume was clicked
 */
public class RecentResumeEvent {
}
