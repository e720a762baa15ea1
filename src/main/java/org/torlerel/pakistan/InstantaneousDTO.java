/*
 * Holds one snapshot of meter readings: power, voltage and current for three phases plus their
 * totals, and the reading and last-updated times. An object can be built from a server JSON
 * object, read back from a Parcel, or filled through setters as the DAO does. Every numeric getter
 * rounds down to one decimal place, while the fields and the Parcel keep full precision. Equality
 * and hashing use only consumerId, so two readings for the same consumer count as the same object.
 */
package org.torlerel.pakistan;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantaneousDTO implements Parcelable {

    /**
     * Both directions go through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<InstantaneousDTO> CREATOR = new Parcelable.Creator<InstantaneousDTO>() {
        @Override
        public InstantaneousDTO createFromParcel(Parcel source) {
            return new InstantaneousDTO(source);
        }

        @Override
        public InstantaneousDTO[] newArray(int size) {
            return new InstantaneousDTO[size];
        }
    };

    private int id;
    private int consumerId;
    /**
     * These are boxed, so the no-arg constructor leaves them null. Every numeric field must be set
     * before a getter or writeToParcel unboxes it, or a NullPointerException follows.
     */
    private Double kw;
    private Double voltagePhaseA;
    private Double voltagePhaseB;
    private Double voltagePhaseC;
    private Double voltagePhaseTotal;
    private Double currentPhaseA;
    private Double currentPhaseB;
    private Double currentPhaseC;
    private Double currentPhaseTotal;
    private String lastUpdated;
    //Note meterDateTime is same as readingDateTime


    private String readingDateTime;


    public InstantaneousDTO(){
    }

    /**
     * Each key is read on its own, so a missing or non-numeric value becomes 0.0 without affecting
     * the others, and a missing MeterDateTime becomes "". This constructor never sets id,
     * consumerId or lastUpdated, so they stay 0, 0 and null.
     */
    public InstantaneousDTO(JSONObject jsonInst) {
        super();

        try {
            setReadingDateTime(jsonInst.getString("MeterDateTime"));
        } catch (JSONException e1) {
            setReadingDateTime("");
        }

        try {
            currentPhaseA = jsonInst.getDouble("CurrentPhaseA");
        } catch (JSONException e1) {
            currentPhaseA = 0.0;

        }
        try {
            currentPhaseB = jsonInst.getDouble("CurrentPhaseB");
        } catch (JSONException e1) {
            currentPhaseB = 0.0;

        }
        try {
            currentPhaseC = jsonInst.getDouble("CurrentPhaseC");
        } catch (JSONException e1) {
            currentPhaseC = 0.0;

        }
        try {
            currentPhaseTotal = jsonInst.getDouble("CurrentPhaseTotal");
        } catch (JSONException e1) {
            currentPhaseTotal = 0.0;
        }

        try {
            voltagePhaseA = jsonInst.getDouble("VoltagePhaseA");
        } catch (JSONException e1) {
            voltagePhaseA = 0.0;
        }

        try {
            voltagePhaseB = jsonInst.getDouble("VoltagePhaseB");
        } catch (JSONException e1) {
            voltagePhaseB = 0.0;
        }

        try {
            voltagePhaseC = jsonInst.getDouble("VoltagePhaseC");
        } catch (JSONException e1) {
            voltagePhaseC = 0.0;
        }

        try {
            voltagePhaseTotal = jsonInst.getDouble("VoltagePhaseTotal");
        } catch (JSONException e1) {
            voltagePhaseTotal = 0.0;
        }

        try {
            kw = jsonInst.getDouble("KW");
        } catch (JSONException e1) {
            kw = 0.0;
        }

    }

    /**
     * Reads the values in the same order writeToParcel writes them: two ints, nine doubles, then
     * two strings.
     */
    public InstantaneousDTO(Parcel in) {
        super();
        setId(in.readInt());
        setConsumerId(in.readInt());
        setKw(in.readDouble());
        setVoltagePhaseA(in.readDouble());
        setVoltagePhaseB( in.readDouble());
        setVoltagePhaseC( in.readDouble());
        setVoltagePhaseTotal( in.readDouble());
        setCurrentPhaseA( in.readDouble());
        setCurrentPhaseB( in.readDouble());
        setCurrentPhaseC( in.readDouble());
        setCurrentPhaseTotal( in.readDouble());
        setLastUpdated(in.readString());
        setReadingDateTime(in.readString());
    }

    public String getMeterDateTime() {
        return getReadingDateTime();
    }
    /**
     * The reading time is parsed with the lenient Date(String) constructor. Text it cannot parse,
     * such as the "" set by the JSON constructor, makes it throw IllegalArgumentException, and
     * this method then returns an empty string.
     */
    public String getMeterDateTimeFormated(String formate) {
        SimpleDateFormat sdf = new SimpleDateFormat(formate, Session.getLocaleSettings());
        try {
            return  sdf.format(new Date (this.getReadingDateTime()));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
    public void setMeterDateTime(String meterDateTime) {
        this.setReadingDateTime(meterDateTime);
    }

    public Double getCurrentPhaseA() {
        // Rounds down rather than to nearest. For example, 12.37 becomes 123.7, floors to 123, and
        // returns 12.3. A negative value moves away from zero: -1.25 becomes -12.5, floors to -13,
        // and returns -1.3.
        return Math.floor(currentPhaseA * 10) / 10;
    }
    public void setCurrentPhaseA(Double currentPhaseA) {
        this.currentPhaseA = currentPhaseA;
    }
    public Double getCurrentPhaseB() {
        return Math.floor(currentPhaseB * 10) / 10;
    }
    public void setCurrentPhaseB(Double currentPhaseB) {
        this.currentPhaseB = currentPhaseB;
    }
    public Double getCurrentPhaseC() {
        return Math.floor(currentPhaseC * 10) / 10;
    }
    public void setCurrentPhaseC(Double currentPhaseC) {
        this.currentPhaseC = currentPhaseC;
    }
    public Double getCurrentPhaseTotal() {
        return Math.floor(currentPhaseTotal * 10) / 10;
    }
    public void setCurrentPhaseTotal(Double currentPhaseTotal) {
        this.currentPhaseTotal = currentPhaseTotal;
    }
    public Double getVoltagePhaseB() {
        return Math.floor(voltagePhaseB * 10) / 10;
    }
    public void setVoltagePhaseB(Double voltagePhaseB) {
        this.voltagePhaseB = voltagePhaseB;
    }
    public Double getVoltagePhaseA() {
        return Math.floor(voltagePhaseA * 10) / 10;
    }
    public void setVoltagePhaseA(Double voltagePhaseA) {
        this.voltagePhaseA = voltagePhaseA;
    }
    public Double getVoltagePhaseC() {
        return Math.floor(voltagePhaseC * 10) / 10;
    }
    public void setVoltagePhaseC(Double voltagePhaseC) {
        this.voltagePhaseC = voltagePhaseC;
    }
    public Double getVoltagePhaseTotal() {
        return Math.floor(voltagePhaseTotal * 10) / 10;
    }
    public void setVoltagePhaseTotal(Double voltagePhaseTotal) {
        this.voltagePhaseTotal = voltagePhaseTotal;
    }
    public Double getKw() {
        return Math.floor(kw * 10) / 10;
    }
    public void setKw(Double kw) {
        this.kw = kw;
    }
    public String getLastUpdated() {
        return lastUpdated;
    }
    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
    public int getConsumerId() {
        return consumerId;
    }
    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }

    public String getReadingDateTime() {
        return readingDateTime;
    }

    public void setReadingDateTime(String readingDateTime) {
        this.readingDateTime = readingDateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * This always comes to 31 plus consumerId, which keeps it consistent with equals, since equals
     * also compares nothing else.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + consumerId;
        return result;
    }

    /**
     * Two readings with different values or times are equal when their consumerId matches, so a
     * HashSet keeps only one reading per consumer.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InstantaneousDTO v = (InstantaneousDTO) obj;
        if (consumerId != v.consumerId)
            return false;
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The raw fields are written rather than the rounded getters, so a Parcel round trip keeps
        // full precision.
        dest.writeInt(this.id);
        dest.writeInt(this.consumerId);
        dest.writeDouble(this.kw);
        dest.writeDouble(this.voltagePhaseA);
        dest.writeDouble(this.voltagePhaseB);
        dest.writeDouble(this.voltagePhaseC);
        dest.writeDouble(this.voltagePhaseTotal);
        dest.writeDouble(this.currentPhaseA);
        dest.writeDouble(this.currentPhaseB);
        dest.writeDouble(this.currentPhaseC);
        dest.writeDouble(this.currentPhaseTotal);
        dest.writeString(this.lastUpdated);
        dest.writeString(this.getReadingDateTime());
    }
}
