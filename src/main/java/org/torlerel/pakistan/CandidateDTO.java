/*
 * Holds one candidate's record: ids, name, party, vote count and polling-station counts. It is
 * filled either through its setters or in one pass from a JSON object whose keys come from
 * CandidateEntries. The JSON constructor reads each key on its own, so a missing or mistyped key
 * resets only that one field to a sentinel and never aborts the parse. The fields are public and
 * also have getters and setters, and both styles reach the same state.
 */
package org.torlerel.pakistan;

import org.json.JSONException;
import org.json.JSONObject;

public class CandidateDTO {
    public int candidate_id;
    public String constituency_id;
    public String candidateName;
    public int party_id;
    public int symbol_id;
    public int vote_count;
    public int total_polling_stations;
    public int declared_polling_stations;
    public int serial_number;
    public String polling_state;
    public String party;

    /**
     * Leaves every field at its Java default, 0 for ints and null for strings, unlike the JSON
     * constructor's -1 and empty-string sentinels; callers fill it through the setters or the
     * public fields.
     */
    public CandidateDTO() {

    }

    /**
     * A missing or unconvertible int key becomes -1 and a missing string key becomes an empty
     * string, so -1 marks an absent id or count rather than a real value; for example, an object
     * without VoteCount gives vote_count -1, not 0.
     */
    public CandidateDTO(JSONObject candidate) {
        // serial_number is never read from the JSON; it starts at 0 here and is assigned later
        // through setSerial_number.
        this.serial_number=0;
        // Each key has its own try block, so a failure on one key does not skip the fields read
        // after it.
        try {
            this.candidate_id = candidate.getInt(CandidateEntries.CandidateId);
        } catch (JSONException e) {
            this.candidate_id = -1;
        }
        try {
            this.constituency_id = candidate.getString(CandidateEntries.ConstituencyId);
        } catch (JSONException e) {
            this.constituency_id = "";
        }
        try {
            this.candidateName = candidate.getString(CandidateEntries.CandidateName);
        } catch (JSONException e) {
            this.candidateName = "";
        }
        try {
            this.party_id = candidate.getInt(CandidateEntries.PartyId);
        } catch (JSONException e) {
            this.party_id = -1;
        }
        try {
            this.symbol_id = candidate.getInt(CandidateEntries.SymbolId);
        } catch (JSONException e) {
            this.symbol_id = -1;
        }
        try {
            this.vote_count = candidate.getInt(CandidateEntries.VoteCount);
        } catch (JSONException e) {
            this.vote_count = -1;
        }
        try {
            this.total_polling_stations = candidate.getInt(CandidateEntries.TotalPollingStations);
        } catch (JSONException e) {
            this.total_polling_stations = -1;
        }
        try {
            this.declared_polling_stations = candidate.getInt(CandidateEntries.DeclaredPollingStations);
        } catch (JSONException e) {
            this.declared_polling_stations = -1;
        }
        try {
            this.polling_state = candidate.getString(CandidateEntries.PollingState);
        } catch (JSONException e) {
            this.polling_state = "";
        }
        // party has no getter or setter, so it is reachable only through the public field.
        try {
            this.party = candidate.getString(CandidateEntries.Party);
        } catch (JSONException e) {
            this.party = "";
        }
    }

    public String getPolling_state() {
        return polling_state;
    }

    public void setPolling_state(String polling_state) {
        this.polling_state = polling_state;
    }

    public int getCandidate_id() {
        return candidate_id;
    }

    public void setCandidate_id(int candidate_id) {
        this.candidate_id = candidate_id;
    }

    public String getConstituency_id() {
        return constituency_id;
    }

    public void setConstituency_id(String constituency_id) {
        this.constituency_id = constituency_id;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }

    public int getParty_id() {
        return party_id;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    // the symbol id doubles as the image identifier
    public String getImageUrl() {
        // Returns the decimal text of symbol_id, so a candidate built from JSON without SymbolId
        // gives "-1", and a default-constructed one gives "0".
        return Integer.toString(symbol_id);
    }

    public int getSymbol_id() {
        return symbol_id;
    }

    public void setSymbol_id(int symbol_id) {
        this.symbol_id = symbol_id;
    }

    public int getVote_count() {
        return vote_count;
    }

    public void setVote_count(int vote_count) {
        this.vote_count = vote_count;
    }

    public int getTotal_polling_stations() {
        return total_polling_stations;
    }

    public void setTotal_polling_stations(int total_polling_stations) {
        this.total_polling_stations = total_polling_stations;
    }

    public int getDeclared_polling_stations() {
        return declared_polling_stations;
    }

    public void setDeclared_polling_stations(int declared_polling_stations) {
        this.declared_polling_stations = declared_polling_stations;
    }

    public int getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(int serial_number) {
        this.serial_number = serial_number;
    }
}
