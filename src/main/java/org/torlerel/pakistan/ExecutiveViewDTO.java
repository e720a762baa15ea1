/*
 * Holds one candidate's count line within a constituency, built from a JSON object in the results
 * array that follows each constituency in the server reply. Fields are public and also exposed
 * through getters and setters. ExecutiveViewListAdapter reads the name, vote count and declared
 * polling stations.
 */
package org.torlerel.pakistan;

import org.json.JSONException;
import org.json.JSONObject;

public class ExecutiveViewDTO {

    public int Declared_Polling_Station;
    public String CandidateName;
    public int SymbolId;
    public int PartyId;
    /**
     * HalqaId is read as a string, unlike the numeric ids.
     */
    public String HalqaId;
    public int VoteCount;

    public ExecutiveViewDTO() {

    }
    /**
     * Each key is read in its own try block, so a missing key resets only that field: -1 for
     * numbers and an empty string for text. A VoteCount of -1 therefore shows in the list as "-1",
     * not as blank.
     */
    public ExecutiveViewDTO(JSONObject object) {

        try {
            this.Declared_Polling_Station = object.getInt("Declared_Polling_Station");
        } catch (JSONException e) {
            this.Declared_Polling_Station = -1;
        }
        try {
            this.SymbolId = object.getInt("SymbolId");
        } catch (JSONException e) {
            this.SymbolId = -1;
        }
        try {
            this.CandidateName = object.getString("CandidateName");
        } catch (JSONException e) {
            this.CandidateName = "";
        }
        try {
            this.PartyId = object.getInt("PartyId");
        } catch (JSONException e) {
            this.PartyId = -1;
        }
        try {
            this.HalqaId = object.getString("HalqaId");
        } catch (JSONException e) {
            this.HalqaId = "";
        }

        try {
            this.VoteCount = object.getInt("VoteCount");
        } catch (JSONException e) {
            this.VoteCount = -1;
        }

    }

    public int getDeclared_Polling_Station() {
        return Declared_Polling_Station;
    }

    public void setDeclared_Polling_Station(int declared_Polling_Station) {
        Declared_Polling_Station = declared_Polling_Station;
    }

    public String getCandidateName() {
        return CandidateName;
    }

    public void setCandidateName(String candidateName) {
        CandidateName = candidateName;
    }

    public String getHalqaId() {
        return HalqaId;
    }

    public void setHalqaId(String halqaId) {
        HalqaId = halqaId;
    }

    public int getSymbolId() {
        return SymbolId;
    }

    public void setSymbolId(int symbolId) {
        SymbolId = symbolId;
    }

    public int getPartyId() {
        return PartyId;
    }

    public void setPartyId(int partyId) {
        PartyId = partyId;
    }

    public int getVoteCount() {
        return VoteCount;
    }

    public void setVoteCount(int voteCount) {
        VoteCount = voteCount;
    }
}
