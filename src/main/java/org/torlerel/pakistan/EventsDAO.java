/*
 * Inserts, updates, lists and deletes event rows in the events table through the database handle
 * inherited from DBCommunicator. Each method first reopens the handle if it is closed. save,
 * update and getAllEvents close it again afterwards, so the next call reopens it. Rows are matched
 * by _ID for update and by consumer_id for listing and deleting.
 */
package org.torlerel.pakistan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EventsDAO extends DBCommunicator {

    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Selection with a placeholder; the event id is bound through the selection arguments rather
     * than spliced into the SQL.
     */
    private static final String WHERE_ID_EQUALS = EventsColumnEnteries._ID + " =?";

    public EventsDAO(Context context) {
        super(context);
    }

    // Inserting record in Database
    public long save(EventsDTO event) {
        if (!database.isOpen()) {
            super.open();
        }

        ContentValues values = new ContentValues();
        values.put(EventsColumnEnteries.CONSUMER_ID, event.getConsumerId());
        values.put(EventsColumnEnteries.EVENT_DETAILS, event.getLabel());
        values.put(EventsColumnEnteries.ARRIVAL_TIME, event.getArrivalTime());
        values.put(EventsColumnEnteries.LAST_UPDATED, event.getLastUpdated());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long rowsId = database.insert(EventsColumnEnteries.TABLE_NAME, null, values);
        database.close();

        return rowsId;

    }

    // updating a particular record in database
    public long update(EventsDTO event) {
        if (!database.isOpen()) {
            super.open();
        }

        ContentValues values = new ContentValues();
        values.put(EventsColumnEnteries.CONSUMER_ID          , event.getConsumerId());
        values.put(EventsColumnEnteries.EVENT_DETAILS, event.getLabel());
        values.put(EventsColumnEnteries.ARRIVAL_TIME, event.getArrivalTime());
        values.put(EventsColumnEnteries.LAST_UPDATED, event.getLastUpdated());

        // Returns the number of rows changed, 0 when no row has the event's id.
        long rowsId = database.update(EventsColumnEnteries.TABLE_NAME, values, WHERE_ID_EQUALS,
                new String[]{String.valueOf(event.getId())});
        database.close();
        return rowsId;
    }


    // getting list of all events of a consumer
    public ArrayList<EventsDTO> getAllEvents(int consumerId) {
        if (!database.isOpen()) {
            super.open();
        }

        ArrayList<EventsDTO> list = new ArrayList<>();
        Cursor cur = database.rawQuery("select * from " + EventsColumnEnteries.TABLE_NAME + " where " + EventsColumnEnteries.CONSUMER_ID + "=?", new String[]{String.valueOf(consumerId)});

        while (cur.moveToNext()) {
            EventsDTO item = new EventsDTO();
            // Column positions 0 to 4 rely on the table's declared order matching _ID,
            // consumer_id, event_details, arrival_time and last_updated, because the query selects
            // all columns.
            item.setId(cur.getInt(0));
            item.setConsumerId(cur.getInt(1));
            item.setLabel(cur.getString(2));
            item.setArrivalTime(cur.getString(3));
            item.setLastUpdated(cur.getString(4));
            list.add(item);
        }
        cur.close();
        database.close();
        return list;
    }

    // Delete all event records of a particular consumer
    public int delete(EventsDTO event) {
        if (!database.isOpen()) {
            super.open();
        }

        // Removes every row of the event's consumer, not just this event, and returns how many
        // rows were deleted.
        return database.delete(EventsColumnEnteries.TABLE_NAME, "consumer_id=?", new String[]{String.valueOf(event.getConsumerId())});
    }

}
