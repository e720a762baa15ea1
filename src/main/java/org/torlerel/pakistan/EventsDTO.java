/*
 * Holds one event record, filled either from a JSON object or from an Android Parcel, and passes
 * it to list adapters that show its label and a formatted arrival time. The JSON constructor fills
 * consumerId, msn, arrivalTime and label, falling back to -1 or an empty string for each missing
 * key. id and lastUpdated are set only through setters or a Parcel. Parceling writes and reads six
 * fields in one fixed order, and equality and hashing depend on consumerId alone.
 */
package org.torlerel.pakistan;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsDTO implements Parcelable {

    private int id;
    private int consumerId;
    private String msn;
    private String arrivalTime;
    private String label;
    private String lastUpdated;

    public EventsDTO() {

    }

    /**
     * Each key is read in its own try block, so one missing or mistyped key resets only that
     * field; id and lastUpdated stay at 0 and null.
     */
    public EventsDTO(JSONObject jobj) {
        try {
            consumerId = jobj.getInt("CustomerId");
        } catch (JSONException e) {
            consumerId = -1;
        }

        try {
            msn = jobj.getString("Msn");
        } catch (JSONException e) {
            msn = "";
        }
        try {
            arrivalTime = jobj.getString("ArrivalTime");
        } catch (JSONException e) {
            arrivalTime = "";
        }
        try {
            label = jobj.getString("Label");
        } catch (JSONException e) {
            label = "";
        }

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other would shift values into the wrong fields.
     */
    public EventsDTO(Parcel in) {
        id = in.readInt();
        consumerId = in.readInt();
        this.label = in.readString();
        this.arrivalTime = in.readString();
        this.lastUpdated = in.readString();
        this.msn = in.readString();
    }

    public int getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(int customerId) {
        this.consumerId = customerId;
    }

    public String getMsn() {
        return msn;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Parses arrivalTime with Date.parse and renders it with the given pattern in the session
     * locale. Any failure, such as an unparseable arrivalTime or a bad pattern, is swallowed and
     * an empty string is returned.
     */
    public String getMeterDateTimeFormated(String formateString) {
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formateString, Session.getLocaleSettings());
            date = sdf.format(new Date(Date.parse(this.arrivalTime)));

        } catch (Exception ex) {

        }
        return date;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + consumerId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EventsDTO other = (EventsDTO) obj;
        // Two events with the same consumerId count as equal even when label, time or msn differ.
        if (consumerId != other.consumerId)
            return false;
        return true;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(consumerId);
        parcel.writeString(this.label);
        parcel.writeString(this.arrivalTime);
        parcel.writeString(this.lastUpdated);
        parcel.writeString(this.msn);
    }

    public static final Creator<EventsDTO> CREATOR = new Creator<EventsDTO>() {

        @Override
        public EventsDTO createFromParcel(Parcel parcel) {
            return new EventsDTO(parcel);
        }

        @Override
        public EventsDTO[] newArray(int i) {
            return new EventsDTO[i];
        }
    };

}
