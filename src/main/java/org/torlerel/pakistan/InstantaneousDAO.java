/*
 * Stores an instantaneous meter reading per consumer in the "instantaneous" table, using
 * consumer_id for lookups, updates and deletes. Every method first reopens the inherited database
 * if it is closed. save, update and getLastInstantaneous close it again before returning, so each
 * of them stands alone.
 */
package org.torlerel.pakistan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class InstantaneousDAO extends DBCommunicator {

	
	private static final String WHERE_ID_EQUALS = "consumer_id" +" =?";
	
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	

	public InstantaneousDAO(Context context) {
		super(context);
	}
	
	/**
	 * The values pass through the DTO getters, which round down, so a voltage of 229.87 is stored
	 * as 229.8. Returns the new row id, or -1 if the insert fails.
	 */
	public long save(InstantaneousDTO instantaneous) {
		if(!database.isOpen())
			super.open();
		
		ContentValues cv = new ContentValues();
		cv.put("consumer_id", instantaneous.getConsumerId());
		cv.put("power", instantaneous.getKw());
		cv.put("v1", instantaneous.getVoltagePhaseA());
		cv.put("v2", instantaneous.getVoltagePhaseB());
		cv.put("v3", instantaneous.getVoltagePhaseC());
		cv.put("vt", instantaneous.getVoltagePhaseTotal());
		cv.put("c1", instantaneous.getCurrentPhaseA());
		cv.put("c2", instantaneous.getCurrentPhaseB());
		cv.put("c3", instantaneous.getCurrentPhaseC());
		cv.put("ct", instantaneous.getCurrentPhaseTotal());
		cv.put("last_updated", instantaneous.getLastUpdated());
		cv.put("reading_time", instantaneous.getReadingDateTime());
		long rowsId = database.insert("instantaneous", null, cv);
		database.close();
		return rowsId;

	}
	
	/**
	 * Rewrites every row for this consumer and returns the number of rows changed, not a row id. A
	 * result of 0 means nothing exists yet for that consumer.
	 */
	public long update(InstantaneousDTO instantaneous) {
		if(!database.isOpen())
			super.open();
		
		ContentValues cv = new ContentValues();
		cv.put("consumer_id", instantaneous.getConsumerId());
		cv.put("power", instantaneous.getKw());
		cv.put("v1", instantaneous.getVoltagePhaseA());
		cv.put("v2", instantaneous.getVoltagePhaseB());
		cv.put("v3", instantaneous.getVoltagePhaseC());
		cv.put("vt", instantaneous.getVoltagePhaseTotal());
		cv.put("c1", instantaneous.getCurrentPhaseA());
		cv.put("c2", instantaneous.getCurrentPhaseB());
		cv.put("c3", instantaneous.getCurrentPhaseC());
		cv.put("ct", instantaneous.getCurrentPhaseTotal());
		cv.put("last_updated", instantaneous.getLastUpdated());
		cv.put("reading_time", instantaneous.getReadingDateTime());
		long rowsId = database.update("instantaneous", cv,WHERE_ID_EQUALS,
				new String[] { String.valueOf(instantaneous.getConsumerId()) });
		database.close();
		return rowsId;

	}
	
	/**
	 * Returns null when the consumer has no row, and otherwise only the first row found. The
	 * index-based reads assume the table's columns run in this order: id, consumer_id, power,
	 * v1–v3, vt, c1–c3, ct, last_updated, reading_time.
	 */
	public InstantaneousDTO getLastInstantaneous(int id) {
		if(!database.isOpen())
			super.open();
		InstantaneousDTO instantaneous = null;
		Cursor cur = database.rawQuery("SELECT * FROM instantaneous where consumer_id=?", new String[] {String.valueOf(id)});
		
		if(cur.getCount() > 0) {
			cur.moveToFirst();

			instantaneous = new InstantaneousDTO();
			
			instantaneous.setId(cur.getInt(0));
			instantaneous.setConsumerId(cur.getInt(1));

			instantaneous.setKw(cur.getDouble(2));
			instantaneous.setVoltagePhaseA(cur.getDouble(3));
			instantaneous.setVoltagePhaseB(cur.getDouble(4));
			instantaneous.setVoltagePhaseC(cur.getDouble(5));
			instantaneous.setVoltagePhaseTotal(cur.getDouble(6));
			instantaneous.setCurrentPhaseA(cur.getDouble(7));
			instantaneous.setCurrentPhaseB(cur.getDouble(8));
			instantaneous.setCurrentPhaseC(cur.getDouble(9));
			instantaneous.setCurrentPhaseTotal(cur.getDouble(10));
			instantaneous.setLastUpdated(cur.getString(11));
			instantaneous.setReadingDateTime(cur.getString(12));
			
		}
		cur.close();
		database.close();
		return instantaneous;
	}
	
	/**
	 * Removes all rows for the consumer and returns how many were deleted. This method leaves the
	 * database open, unlike the other three.
	 */
	public int delete(InstantaneousDTO instantaneous) {
		if(!database.isOpen())
			super.open();
		
		int res =database.delete("instantaneous", "consumer_id" +"=?", 
				new String[] {String.valueOf(instantaneous.getConsumerId())});
		
		return res;
	}
	

}
