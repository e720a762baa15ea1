/*
 * Names the events table and its columns for SQLite code such as EventsDAO; the row id column _ID
 * comes from BaseColumns.
 */
package org.torlerel.pakistan;

import android.provider.BaseColumns;

public abstract class  EventsColumnEnteries implements BaseColumns {
    public static final String TABLE_NAME = "events";
    public static final String CONSUMER_ID = "consumer_id";
    public static final String  EVENT_DETAILS = "event_details";
    public static final String   ARRIVAL_TIME = "arrival_time";
    public static final String LAST_UPDATED = "last_updated";
}
