package com.evdavia.app.model;

import com.google.gson.internal.LinkedTreeMap;

/**
 * An activity of an event, as the event page sends it to the app to add to the calendar: its own
 * title ("title"), the event's title ("event_title"), the day ("date"), the start time ("start") and
 * a link ("url").
 */
public class Event {

    private String activityTitle;
    private String title;
    private String date;
    private String start;
    private String url;

    /** Missing keys give null; other values are kept as text. */
    public static Event parseLinkedTreeMapToEvent(LinkedTreeMap eventData) {
        Event event = new Event();
        event.activityTitle = text(eventData.get("title"));
        event.title = text(eventData.get("event_title"));
        event.date = text(eventData.get("date"));
        event.start = text(eventData.get("start"));
        event.url = text(eventData.get("url"));
        return event;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getStart() {
        return start;
    }

    public String getUrl() {
        return url;
    }
}
