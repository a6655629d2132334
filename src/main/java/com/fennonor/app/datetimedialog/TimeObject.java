/*
 * Immutable holder pairing a display label with a start and an end time stored as long values.
 */
package com.fennonor.app.datetimedialog;

public class TimeObject {
    public final CharSequence text;
    public final long startTime;
    public final long endTime;

    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text=text;
        this.startTime=startTime;
        this.endTime=endTime;
    }
}
