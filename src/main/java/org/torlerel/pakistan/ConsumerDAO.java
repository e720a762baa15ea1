/*
 * Reads and writes the consumer table through the database handle inherited from DBCommunicator,
 * converting between rows and ConsumerDTO objects. Every method opens the handle if it is closed
 * and closes it before returning, so each call stands alone and no connection or cursor is shared
 * between calls. Writes go by column name from ConsumerColumnEnteries, while reads go by column
 * index. The remember_me column drives the stored login: getConsumer finds the row flagged 1,
 * isVerifiedUserCred matches a username and password, and logout clears the flag through update.
 */
package org.torlerel.pakistan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ConsumerDAO extends DBCommunicator{

    private static final String WHERE_ID_EQUALS = ConsumerColumnEnteries._ID
            + " =?";

    /**
     * Matches rows on consumer_id rather than _id, so an update touches every row that has that
     * consumer id.
     */
    private static final String WHERE_CONSUMER_ID_EQUALS = ConsumerColumnEnteries.CONSUMER_ID
            + " =?";

    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
            Locale.ENGLISH);

    /**
     * Database setup is left to DBCommunicator; each method here opens the inherited handle on
     * demand.
     */
    public ConsumerDAO(Context context) {
        super(context);
    }

    // insert function
    public long save(ConsumerDTO consumer) {
        // The methods close the handle before returning, so each call must reopen it first.
        if (!database.isOpen()) {
            super.open();
        }
        ContentValues values = new ContentValues();
        values.put(ConsumerColumnEnteries.CONSUMER_ID, consumer.getConsumerId());
        values.put(ConsumerColumnEnteries.USER_NAME, consumer.getUserName());
        values.put(ConsumerColumnEnteries.PASSWORD, consumer.getPassword());
        values.put(ConsumerColumnEnteries.CONTACT_NO, consumer.getContactNo());
        values.put(ConsumerColumnEnteries.MSN, consumer.getMsn());
        values.put(ConsumerColumnEnteries.NAME, consumer.getName());
        values.put(ConsumerColumnEnteries.REFERENCE_NO, consumer.getRefNo());
        values.put(ConsumerColumnEnteries.SOWO, consumer.getSowo());
        values.put(ConsumerColumnEnteries.TARIFF, consumer.getTariff());
        values.put(ConsumerColumnEnteries.BREAKER, consumer.getBreaker());
        values.put(ConsumerColumnEnteries.ADDRESS, consumer.getAddress());
        values.put(ConsumerColumnEnteries.EMAIL, consumer.getEmail());
        values.put(ConsumerColumnEnteries.LOAD_TYPE, consumer.getLoadType());
        values.put(ConsumerColumnEnteries.SIM_NO, consumer.getSimNo());
        values.put(ConsumerColumnEnteries.METER_TYPE, consumer.getMeterType());
        values.put(ConsumerColumnEnteries.MF, consumer.getMf());
        // The installation date is stored as text in the yyyy/MM/dd HH:mm:ss pattern, while the
        // implementation date below uses yyyy/MM/dd only; reads hand both columns back as plain
        // strings.
        values.put(ConsumerColumnEnteries.INSTALLATION_DATE, consumer.getInstallationDate("yyyy/MM/dd HH:mm:ss"));
        values.put(ConsumerColumnEnteries.LAST_LOGIN, consumer.getLastLogin());
        values.put(ConsumerColumnEnteries.REMEMBER_ME, consumer.getRememberMe());
        values.put(ConsumerColumnEnteries.BILLING_DATE, consumer.getBillingDate());
        values.put(ConsumerColumnEnteries.IMPLEMENTATION_DATE, consumer.getImplementationDate("yyyy/MM/dd"));

        // No _id value is put, so the row gets the id the database assigns; insert returns that
        // id, or -1 if the insert fails.
        long _id = database.insert(ConsumerColumnEnteries.TABLE_NAME, null, values);
        database.close();
        return _id;
    }

    // update function
    public long update(ConsumerDTO consumer) {
        if (!database.isOpen()) {
            super.open();
        }
        ContentValues values = new ContentValues();
        // Every column is written, consumer_id included, so the DTO must carry all fields: any
        // field left null overwrites the stored value with null.
        values.put(ConsumerColumnEnteries.CONSUMER_ID, consumer.getConsumerId());
        values.put(ConsumerColumnEnteries.USER_NAME, consumer.getUserName());
        values.put(ConsumerColumnEnteries.PASSWORD, consumer.getPassword());
        values.put(ConsumerColumnEnteries.CONTACT_NO, consumer.getContactNo());
        values.put(ConsumerColumnEnteries.MSN, consumer.getMsn());
        values.put(ConsumerColumnEnteries.NAME, consumer.getName());
        values.put(ConsumerColumnEnteries.REFERENCE_NO, consumer.getRefNo());
        values.put(ConsumerColumnEnteries.SOWO, consumer.getSowo());
        values.put(ConsumerColumnEnteries.TARIFF, consumer.getTariff());
        values.put(ConsumerColumnEnteries.BREAKER, consumer.getBreaker());
        values.put(ConsumerColumnEnteries.ADDRESS, consumer.getAddress());
        values.put(ConsumerColumnEnteries.EMAIL, consumer.getEmail());
        values.put(ConsumerColumnEnteries.LOAD_TYPE, consumer.getLoadType());
        values.put(ConsumerColumnEnteries.SIM_NO, consumer.getSimNo());
        values.put(ConsumerColumnEnteries.METER_TYPE, consumer.getMeterType());
        values.put(ConsumerColumnEnteries.MF, consumer.getMf());
        values.put(ConsumerColumnEnteries.INSTALLATION_DATE, consumer.getInstallationDate("yyyy/MM/dd HH:mm:ss"));
        values.put(ConsumerColumnEnteries.LAST_LOGIN, consumer.getLastLogin());
        values.put(ConsumerColumnEnteries.REMEMBER_ME, consumer.getRememberMe());
        values.put(ConsumerColumnEnteries.BILLING_DATE, consumer.getBillingDate());
        values.put(ConsumerColumnEnteries.IMPLEMENTATION_DATE, consumer.getImplementationDate("yyyy/MM/dd"));

        // Returns the number of rows changed, not a row id; 0 means no row had this consumer_id.
        long _id = database.update(ConsumerColumnEnteries.TABLE_NAME, values,
                WHERE_CONSUMER_ID_EQUALS, new String[] {String.valueOf(consumer.getConsumerId())});
        database.close();
        return _id;
    }

    // get All users
    public ArrayList<ConsumerDTO> getAllUsers() {
        if (!database.isOpen()) {
            super.open();
        }
        ArrayList<ConsumerDTO> list = new ArrayList<ConsumerDTO>();
        // Null projection and selection fetch every column of every row, in whatever order the
        // database returns them.
        Cursor cur = database.query(ConsumerColumnEnteries.TABLE_NAME, null, null,
                null, null, null, null);
        // Columns are read by position, so these indices depend on the table keeping _id first and
        // the other columns in ConsumerColumnEnteries order; the trailing comments name the column
        // each index is expected to hold.
        while (cur.moveToNext()) {
            ConsumerDTO con = new ConsumerDTO();
            con.setId(cur.getInt(0));                   //_id
            con.setConsumerId(cur.getInt(1));           //consumer_id
            con.setUserName(cur.getString(2));             //username
            con.setPassword(cur.getString(3));             //password
            con.setContactNo(cur.getString(4));            //contact_no
            con.setMsn(cur.getString(5));                  //msn
            con.setName(cur.getString(6));                 //name
            con.setRefNo(cur.getString(7));                //reference_no
            con.setSowo(cur.getString(8));                 //sowo
            con.setTariff(cur.getString(9));               //tariff
            con.setBreaker(cur.getString(10));             //breaker_capacity
            con.setAddress(cur.getString(11));             //address
            con.setEmail(cur.getString(12));               //email
            con.setLoadType(cur.getString(13));            //load_type
            con.setSimNo(cur.getString(14));               //sim_no
            con.setMeterType(cur.getString(15));           //meter_type
            con.setMf(cur.getString(16));                  //mf
            con.setInstallationDate(cur.getString(17));    //installation_date
            con.setLastLogin(cur.getString(18));           //last_login
            con.setRememberMe(cur.getInt(19));             //remember_me
            con.setBillingDate(cur.getInt(20));            //billing_date
            con.setImplementationDate(cur.getString(21));  //implementation_date
            list.add(con);
        }
        cur.close();
        database.close();
        // An empty table gives an empty list, never null.
        return list;
    }

    //get the user marked as remembered
    public ConsumerDTO getConsumer() {
        if (!database.isOpen()) {
            super.open();
        }
        ConsumerDTO dto=null;
        // Only the first matching row is used: if several rows have remember_me = 1 the others are
        // ignored, and if none has it the method returns null.
        Cursor cur = database.rawQuery("SELECT * FROM consumer where remember_me = 1",null);
        if(cur.getCount() > 0){
            cur.moveToFirst();
            dto = new ConsumerDTO();
            dto.setId(cur.getInt(0));                   //_id
            dto.setConsumerId(cur.getInt(1));           //consumer_id
            dto.setUserName(cur.getString(2));             //username
            dto.setPassword(cur.getString(3));             //password
            dto.setContactNo(cur.getString(4));            //contact_no
            dto.setMsn(cur.getString(5));                  //msn
            dto.setName(cur.getString(6));                 //name
            dto.setRefNo(cur.getString(7));                //reference_no
            dto.setSowo(cur.getString(8));                 //sowo
            dto.setTariff(cur.getString(9));               //tariff
            dto.setBreaker(cur.getString(10));             //breaker_capacity
            dto.setAddress(cur.getString(11));             //address
            dto.setEmail(cur.getString(12));               //email
            dto.setLoadType(cur.getString(13));            //load_type
            dto.setSimNo(cur.getString(14));               //sim_no
            dto.setMeterType(cur.getString(15));           //meter_type
            dto.setMf(cur.getString(16));                  //mf
            dto.setInstallationDate(cur.getString(17));    //installation_date
            dto.setLastLogin(cur.getString(18));           //last_login
            dto.setRememberMe(cur.getInt(19));             //remember_me
            dto.setBillingDate(cur.getInt(20));            //billing_date
            dto.setImplementationDate(cur.getString(21));  //implementation_date
        }
        cur.close();
        database.close();
        return dto;
    }

    //find the stored user matching the given credentials
    public ConsumerDTO isVerifiedUserCred(String uName, String pass) {
        if (!database.isOpen()) {
            super.open();
        }
        ConsumerDTO dto=null;
        // The username and password are bound as arguments, so their text is compared exactly and
        // never parsed as SQL; no match returns null, and several matches return the first.
        Cursor cur = database.rawQuery("SELECT * FROM consumer where username=? AND password=?",new String[]{uName,pass});
        if(cur.getCount() > 0){
            cur.moveToFirst();
            dto = new ConsumerDTO();
            dto.setId(cur.getInt(0));                   //_id
            dto.setConsumerId(cur.getInt(1));           //consumer_id
            dto.setUserName(cur.getString(2));             //username
            dto.setPassword(cur.getString(3));             //password
            dto.setContactNo(cur.getString(4));            //contact_no
            dto.setMsn(cur.getString(5));                  //msn
            dto.setName(cur.getString(6));                 //name
            dto.setRefNo(cur.getString(7));                //reference_no
            dto.setSowo(cur.getString(8));                 //sowo
            dto.setTariff(cur.getString(9));               //tariff
            dto.setBreaker(cur.getString(10));             //breaker_capacity
            dto.setAddress(cur.getString(11));             //address
            dto.setEmail(cur.getString(12));               //email
            dto.setLoadType(cur.getString(13));            //load_type
            dto.setSimNo(cur.getString(14));               //sim_no
            dto.setMeterType(cur.getString(15));           //meter_type
            dto.setMf(cur.getString(16));                  //mf
            dto.setInstallationDate(cur.getString(17));    //installation_date
            dto.setLastLogin(cur.getString(18));           //last_login
            dto.setRememberMe(cur.getInt(19));             //remember_me
            dto.setBillingDate(cur.getInt(20));            //billing_date
            dto.setImplementationDate(cur.getString(21));  //implementation_date
        }
        cur.close();
        database.close();
        return dto;
    }

    //check which user is already register in our app
    public boolean isConsumerExist(ConsumerDTO dt) {
        if (!database.isOpen()) {
            super.open();
        }
        boolean flag= false;
        // Only the row count matters; the row contents are never read.
        Cursor cur = database.rawQuery("SELECT * FROM consumer where consumer_id=?",new String[]{String.valueOf(dt.getConsumerId())});
        if(cur.getCount() > 0){
            flag = true;
        }
        cur.close();
        database.close();
        return flag;
    }

    //logout from our application
    public void logout(ConsumerDTO dto) {
        // Changes the caller's DTO in place before saving it, so the object passed in also ends
        // with remember_me 0.
        dto.setRememberMe(0);
        // update matches on consumer_id and rewrites every column from dto, so afterwards
        // getConsumer no longer returns this consumer.
        this.update(dto);
    }
}
