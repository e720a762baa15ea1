/*
 * Holds one constituency's id, assembly id, area name and polling-station count, built either
 * empty for the setters or from a JSON object. Unlike CandidateDTO, it writes the JSON key names
 * inline rather than taking them from a constants class.
 */
package org.torlerel.pakistan;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstituencyDTO {
    public String ConstituencyId;
    public int AssemblyId;
    public String AreaName;
    public int PollingStations;

    /**
     * Leaves ConstituencyId and AreaName null and both ints at 0, not the -1 and empty-string
     * values the JSON constructor uses.
     */
    public ConstituencyDTO() {
    }

    /**
     * Parses each key separately: a missing or unconvertible AssemblyId or PollingStations becomes
     * -1, and a missing ConstituencyId or AreaName becomes an empty string, while the other fields
     * are still read.
     */
    public ConstituencyDTO(JSONObject oJson) {
        try {
            this.ConstituencyId = oJson.getString("ConstituencyId");
        } catch (JSONException e) {
            this.ConstituencyId = "";
        }
        try {
            this.AssemblyId = oJson.getInt("AssemblyId");
        } catch (JSONException e) {
            this.AssemblyId = -1;
        }
        try {
            this.AreaName = oJson.getString("AreaName");
        } catch (JSONException e) {
            this.AreaName = "";
        }
        try {
            this.PollingStations = oJson.getInt("PollingStations");
        } catch (JSONException e) {
            this.PollingStations = -1;
        }
    }

    public String getConstituencyId() {
        return ConstituencyId;
    }

    public void setConstituencyId(String constituencyId) {
        ConstituencyId = constituencyId;
    }

    public int getAssemblyId() {
        return AssemblyId;
    }

    public void setAssemblyId(int assemblyId) {
        AssemblyId = assemblyId;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public int getPollingStations() {
        return PollingStations;
    }

    public void setPollingStations(int pollingStations) {
        PollingStations = pollingStations;
    }
}
