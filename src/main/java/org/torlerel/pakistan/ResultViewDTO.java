/*
 * Holds a polling state string and its candidate rows, built from a JSON object. Each part is read
 * independently: a missing state becomes an empty string, and a missing candidate array leaves an
 * empty list.
 */
package org.torlerel.pakistan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultViewDTO {
String Status;
    /**
     * The no-argument constructor leaves both fields null, whereas the JSON constructor always
     * sets both.
     */
    public ResultViewDTO(){}
    ArrayList<CandidateDTO> Candidates;

    public ResultViewDTO(JSONObject obj)
    {

        try {
            Status= obj.getString(ResultCiewEntries.Status);
        } catch (JSONException e) {
            Status = "";
        }



        Candidates= new ArrayList<>();
        // Parsing stops at the first bad element, and the candidates added before it are kept.
        try {
            JSONArray list = obj.getJSONArray(ResultCiewEntries.Candidates);


            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonPart = list.getJSONObject(i);
                CandidateDTO model = new CandidateDTO(jsonPart);

                Candidates.add(model);
            }
        } catch (JSONException e) {
        }

    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public ArrayList<CandidateDTO> getCandidates() {
        return Candidates;
    }

    public void setCandidates(ArrayList<CandidateDTO> candidates) {
        Candidates = candidates;
    }
}
