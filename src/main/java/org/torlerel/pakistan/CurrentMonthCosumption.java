/*
 * Holds one consumption reading: a kWh figure, its reading and start times, a status, a consumer
 * id and a bill price. It is filled from a JSON object, or row by row by ConsumptionDAO. Each time
 * is kept twice, as the raw string that gets saved and as a parsed Date used for display, both in
 * the yyyy/MM/dd HH:mm:ss pattern with the locale from Session. getFormattedkWhDate and
 * getFormatedFromDate reformat the Date copies, so those Dates must be set first.
 */
package org.torlerel.pakistan;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentMonthCosumption {
    private int consumerId;
    private Double kwh;
    private String kwhDateTime;
    private Date date_value;
    private String fromDateTime;
    private Date from_date_value;
    private int id;
    private String lastUpdated;
    private int status;
    private String billPrice;

    public CurrentMonthCosumption() {
    }

    /**
     * Only the two times, the kWh figure and the bill price are read here; consumerId, id and
     * status stay 0 and lastUpdated stays null until they are set.
     */
    public CurrentMonthCosumption(JSONObject json) {
        try {
            // A missing kWhDateTime leaves the string empty and date_value null. A kWhDateTime
            // that is present but cannot be parsed keeps its raw text and sets date_value to the
            // current time, so it can still be formatted.
            this.kwhDateTime = json.get("kWhDateTime").toString();
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Session.getLocaleSettings());
            date_value = formatter.parse(kwhDateTime);
        } catch (ParseException e) {
            date_value = new Date();
        } catch (JSONException e) {
            this.kwhDateTime = "";
        }
        try {
            // A missing or non-numeric DeltakWh gives 0.0, which looks the same as a real zero
            // reading.
            this.kwh = json.getDouble("DeltakWh");
        } catch (JSONException e) {
            this.kwh = 0.0;
        }
        try {
            this.billPrice = json.getString("BillPrice");
        } catch (JSONException e) {
            // A missing BillPrice shows as "--" rather than null.
            this.billPrice = "--";
        }
        try{
            // Handled like kWhDateTime: a missing value gives an empty string and a null
            // from_date_value, and an unparseable one keeps its text and uses the current time.
            this.fromDateTime = json.get("FromDateTime").toString();
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Session.getLocaleSettings());
            from_date_value = formatter.parse(fromDateTime);
        } catch (JSONException e) {
            this.fromDateTime = "";
        } catch (ParseException e) {
            from_date_value = new Date();
        }
    }

    public String getKwhDateTime() {
        return kwhDateTime;
    }

    /**
     * Sets only the string and leaves date_value as it was; setDate_value keeps the two in step.
     */
    public void setKwhDateTime(String kwhDateTime) {
        this.kwhDateTime = kwhDateTime;
    }

    public Double getKwh() {
        return kwh;
    }

    public void setKwh(Double kwh) {
        this.kwh = kwh;
    }

    public String getFormattedkWhDate(String format) {
        // Formats the parsed date_value, not kwhDateTime, so date_value must be set; for example,
        // the pattern "dd MMM" turns a parsed reading time into its day and short month name.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Session.getLocaleSettings());
        return sdf.format(this.date_value);
    }

    public String getFormatedFromDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Session.getLocaleSettings());
        return sdf.format(this.from_date_value);
    }

    public String getFromDateTime() {
        return fromDateTime;
    }

    public void setFromDateTime(String fromDateTime) {
        this.fromDateTime = fromDateTime;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    // setters and getters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Updates the Date and the string together, and only when the parse succeeds; text in any
     * other pattern is ignored, and both fields keep their earlier values.
     */
    public void setDate_value(String dateTime){
        try {
            date_value = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Session.getLocaleSettings()).parse(dateTime);
            this.kwhDateTime=dateTime;
        } catch (ParseException e) {
        }
    }

    public void setFrom_date_value(String dateTime){
        try {
            from_date_value = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Session.getLocaleSettings()).parse(dateTime);
            this.fromDateTime=dateTime;
        } catch (ParseException e) {
        }
    }

    public int getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }

    public String getBillPrice() {
        return billPrice;
    }

    public void setBillPrice(String billPrice) {
        this.billPrice = billPrice;
    }
}
