/*
 * Names the consumer table and its columns for ConsumerDAO, which writes rows by these names but
 * reads them back by position. The _ID column comes from BaseColumns.
 */
package org.torlerel.pakistan;

import android.provider.BaseColumns;

public abstract class ConsumerColumnEnteries implements BaseColumns {

    /**
     * ConsumerDAO reads _id at index 0 and then these columns in the order listed here,
     * consumer_id at 1 through implementation_date at 21, so the table must keep that column order
     * and any new column must be added in step with those reads.
     */
    public static final String TABLE_NAME               = "consumer";
    public static final String CONSUMER_ID              = "consumer_id";
    public static final String USER_NAME                = "username";
    public static final String PASSWORD                 = "password";
    public static final String CONTACT_NO               = "contact_no";
    public static final String MSN                      = "msn";
    public static final String NAME                     = "name";
    public static final String REFERENCE_NO             = "reference_no";
    public static final String SOWO                     = "sowo";
    public static final String TARIFF                   = "tariff";
    public static final String BREAKER                  = "breaker_capacity";
    public static final String ADDRESS                  = "address";
    public static final String EMAIL                    = "email";
    public static final String LOAD_TYPE                = "load_type";
    public static final String SIM_NO                   = "sim_no";
    public static final String METER_TYPE               = "meter_type";
    public static final String MF                       = "mf";
    public static final String INSTALLATION_DATE        = "installation_date";
    public static final String LAST_LOGIN               = "last_login";
    /**
     * Stored as an int; ConsumerDAO treats 1 as the remembered login, and logout writes 0.
     */
    public static final String REMEMBER_ME              = "remember_me";
    /**
     * Read back with getInt, unlike the other date columns, which are handled as strings.
     */
    public static final String BILLING_DATE             = "billing_date";
    public static final String IMPLEMENTATION_DATE      = "implementation_date";

}
