/*
 * Stores CurrentMonthCosumption records in the consumption table through the inherited
 * DBCommunicator handle. Rows are grouped by the pair of status and consumer_id: getConsumption
 * reads a group and deleteConsumption removes one, while update changes a single row chosen by its
 * _id. Each method opens the handle when it is closed, and reads map columns by position back into
 * CurrentMonthCosumption objects.
 */
package org.torlerel.pakistan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ConsumptionDAO extends DBCommunicator{

    /**
     * Used by update, which changes one row by its _id; save never sets _id, so a usable id comes
     * from a row read back through getConsumption.
     */
    private static final String WHERE_ID_EQUALS = ConsumptionColumnEntries._ID
            + " =?";

    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
            Locale.ENGLISH);

    public ConsumptionDAO(Context context) {
        super(context);
    }

    // insert function
    public long save(CurrentMonthCosumption consumption) {
        if (!database.isOpen()) {
            super.open();
        }
        ContentValues values = new ContentValues();
        values.put(ConsumptionColumnEntries.CONSUMER_ID, consumption.getConsumerId());
        values.put(ConsumptionColumnEntries.KWH, consumption.getKwh());
        // Saves the raw date strings, not the parsed Date fields, so a value that failed to parse
        // is stored exactly as it was given, and a missing one is stored as an empty string.
        values.put(ConsumptionColumnEntries.KWH_DATETIME, consumption.getKwhDateTime());
        values.put(ConsumptionColumnEntries.FROM_DATETIME, consumption.getFromDateTime());
        values.put(ConsumptionColumnEntries.STATUS, consumption.getStatus());
        values.put(ConsumptionColumnEntries.LAST_UPDATED, consumption.getLastUpdated());
        values.put(ConsumptionColumnEntries.BILL_PRICE, consumption.getBillPrice());

        // Returns the new row id, or -1 if the insert fails.
        long _id = database.insert(ConsumptionColumnEntries.TABLE_NAME, null, values);
        database.close();
        return _id;
    }

    //delete function
    public int deleteConsumption(CurrentMonthCosumption consumption) {
        if (!database.isOpen()) {
            super.open();
        }

        // Deletes every row that shares the given status and consumer_id, not just the row this
        // object was loaded from; its id is ignored, and the number of deleted rows is returned.
        int delete = database.delete(ConsumptionColumnEntries.TABLE_NAME, ConsumptionColumnEntries.STATUS + "=? AND "+ConsumptionColumnEntries.CONSUMER_ID+"=?",
                new String[]{String.valueOf(consumption.getStatus()),String.valueOf(consumption.getConsumerId())});
        return delete;
    }

    //update function
    public long update(CurrentMonthCosumption consumption) {
        if (!database.isOpen()) {
            super.open();
        }
        ContentValues values = new ContentValues();
        values.put(ConsumptionColumnEntries.CONSUMER_ID, consumption.getConsumerId());
        values.put(ConsumptionColumnEntries.KWH, consumption.getKwh());
        values.put(ConsumptionColumnEntries.KWH_DATETIME, consumption.getKwhDateTime());
        values.put(ConsumptionColumnEntries.FROM_DATETIME, consumption.getFromDateTime());
        values.put(ConsumptionColumnEntries.STATUS, consumption.getStatus());
        values.put(ConsumptionColumnEntries.LAST_UPDATED, consumption.getLastUpdated());
        values.put(ConsumptionColumnEntries.BILL_PRICE, consumption.getBillPrice());

        // Returns the number of rows changed, which is 0 when no row has this _id.
        long _id = database.update(ConsumptionColumnEntries.TABLE_NAME, values,
                WHERE_ID_EQUALS, new String[] {String.valueOf(consumption.getId())});
        database.close();
        return _id;
    }

    //get data filtered by status and consumer id
    public ArrayList<CurrentMonthCosumption> getConsumption(CurrentMonthCosumption dt) {
        if (!database.isOpen()) {
            super.open();
        }
        ArrayList<CurrentMonthCosumption> list = new ArrayList<CurrentMonthCosumption>();
        // Only the status and consumer id of dt are used as filters; its other fields are ignored.
        Cursor cur = database.rawQuery("SELECT * FROM consumption WHERE status=? AND consumer_id=?",new String[]{String.valueOf(dt.getStatus()),String.valueOf(dt.getConsumerId())});
        while (cur.moveToNext()) {
            CurrentMonthCosumption con = new CurrentMonthCosumption();
            con.setId(cur.getInt(0));                   //_id
            con.setConsumerId(cur.getInt(1));           //consumer_id
            con.setKwh(cur.getDouble(2));               //kwh
            // The two date columns go through the parsing setters, which set both the string and
            // the Date only when the text matches yyyy/MM/dd HH:mm:ss; otherwise both stay null on
            // this new object.
            con.setDate_value(cur.getString(3));        //kwh_datetime
            con.setFrom_date_value(cur.getString(4));   //from_datetime
            con.setStatus(cur.getInt(5));               //status
            con.setLastUpdated(cur.getString(6));       //last_updated
            con.setBillPrice(cur.getString(7));         //bill_price
            list.add(con);
        }
        cur.close();
        database.close();
        // Returns an empty list, not null, when nothing matches.
        return list;
    }
}
