/*
 * Names the consumption table and its columns for ConsumptionDAO, which writes rows by name and
 * reads them back by position, with _id at index 0 and bill_price at 7.
 */
package org.torlerel.pakistan;

import android.provider.BaseColumns;

public class ConsumptionColumnEntries implements BaseColumns {
    public static final String TABLE_NAME   = "consumption";
    public static final String CONSUMER_ID  = "consumer_id";
    public static final String KWH          = "kwh";
    public static final String KWH_DATETIME = "kwh_datetime";
    public static final String FROM_DATETIME= "from_datetime";
    public static final String STATUS       = "status";
    public static final String LAST_UPDATED = "last_updated";
    public static final String BILL_PRICE   = "bill_price";
}
