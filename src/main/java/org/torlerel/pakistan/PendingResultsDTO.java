/*
 * Holds one pending polling station (id, name, number), built either empty or from a JSON object
 * whose keys come from PendingResultsEntries.
 */
package org.torlerel.pakistan;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingResultsDTO {
    public int id;
    public String name;
    public int pollingStationNo;

    public  PendingResultsDTO()
    {

    }
    /**
     * Each field is read in its own try block, so a missing or mistyped key only resets that
     * field, to -1 for the numbers or an empty name, while the other fields are still filled.
     */
    public  PendingResultsDTO(JSONObject model)
    {
        try {
            this.id= model.getInt(PendingResultsEntries.ID);
        }
        catch (JSONException ex)
        {
            this.id=-1;
        }
        try {
            this.name=model.getString(PendingResultsEntries.PollingStationName);
        }
        catch (JSONException ex)
        {
            this.name="";
        }
        try {
            this.pollingStationNo=model.getInt(PendingResultsEntries.PollingStationNumber);
        }
        catch (JSONException ex)
        {
            this.pollingStationNo=-1;
        }
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPollingStationNo() {
        return pollingStationNo;
    }

    public void setPollingStationNo(int pollingStationNo) {
        this.pollingStationNo = pollingStationNo;
    }
}
