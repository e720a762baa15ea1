/*
 * Holds one user's polling-station and result-progress data. It can be built empty, from a Parcel
 * read in a fixed order, or from a JSON object whose keys are read one at a time. In the JSON case
 * each key falls back to its own default, so one missing or mistyped key leaves the others intact.
 * The remaining members are plain getters and setters.
 */
package org.torlerel.pakistan;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDTO {

    /**
     * From JSON, a missing value for any of these becomes -1, which sets it apart from a real
     * zero.
     */
    private int user_role,polling_station_no,total_polling_stations,result_declared_polling_stations;
    private String constituency_name, candidate_name,polling_station_name,candidate_picture_link,results_status;
    private int results_submitted;
    /**
     * Defaults to false, and none of these constructors sets it.
     */
    public boolean isPending=false;
    public UserInfoDTO(){

    }

    /**
     * Reads five ints and then five strings. The parcel must have been written in exactly this
     * order, or values land in the wrong fields.
     */
    public UserInfoDTO(Parcel in){
        this.user_role = in.readInt();
        this.polling_station_no = in.readInt();
        this.total_polling_stations = in.readInt();
        this.result_declared_polling_stations = in.readInt();
        this.results_submitted = in.readInt();
        this.constituency_name = in.readString();
        this.candidate_name = in.readString();
        this.polling_station_name = in.readString();
        this.candidate_picture_link = in.readString();
        this.results_status = in.readString();
    }



    /**
     * Reads each key in its own try block. A missing or mistyped key gives -1 for the int fields,
     * an empty string for the string fields and 0 for ResultSubmitted. polling_station_name is not
     * read here, so it stays null.
     */
    public UserInfoDTO(JSONObject obj)
    {


        try {
            setUser_role(obj.getInt("UserRole"));
        } catch (JSONException e) {
            setUser_role(-1);
        }
        try {
            polling_station_no = obj.getInt("pollingStationNo");
        } catch (JSONException e) {
            polling_station_no = -1;
        }
        try {
            total_polling_stations = obj.getInt("TotalPollingStations");
        } catch (JSONException e) {
            total_polling_stations= -1;
        }
        try {
            result_declared_polling_stations = obj.getInt("ResultDeclaredPollingStations");
        } catch (JSONException e) {
            result_declared_polling_stations = -1;
        }
        try {
            constituency_name= obj.getString("ConstituencyName");
        } catch (JSONException e) {
            constituency_name = "";
        }
        try {
            candidate_name= obj.getString("CandidateName");
        } catch (JSONException e) {
            candidate_name= "";
        }
        try {
            candidate_picture_link= obj.getString("CandidatePictureLink");
        } catch (JSONException e) {
            candidate_picture_link= "";
        }
        try {
            results_status= obj.getString("ResultStatus");
        } catch (JSONException e) {
            results_status= "";
        }
        try {
            // The default here is 0 rather than -1, so a missing value reads the same as zero
            // submissions.
            results_submitted= obj.getInt("ResultSubmitted");
        } catch (JSONException e) {
            results_submitted= 0;
        }

    }

    public int getResults_submitted() {
        return results_submitted;
    }

    public void setResults_submitted(int results_submitted) {
        this.results_submitted = results_submitted;
    }

    /**
     * Returns -1 when the JSON object had no usable UserRole.
     */
    public int getUser_role() {
        return user_role;
    }

    public void setUser_role(int user_role) {
        this.user_role = user_role;
    }

    public int getPolling_station_no() {
        return polling_station_no;
    }

    public void setPolling_station_no(int polling_station_no) {
        this.polling_station_no = polling_station_no;
    }

    public int getTotal_polling_stations() {
        return total_polling_stations;
    }

    public void setTotal_polling_stations(int total_polling_stations) {
        this.total_polling_stations = total_polling_stations;
    }

    /**
     * Returns -1 when ResultDeclaredPollingStations was missing; together with
     * getTotal_polling_stations it gives declared out of total stations.
     */
    public int getResult_declared_polling_stations() {
        return result_declared_polling_stations;
    }

    public void setResult_declared_polling_stations(int result_declared_polling_stations) {
        this.result_declared_polling_stations = result_declared_polling_stations;
    }

    public String getConstituency_name() {
        return constituency_name;
    }

    public void setConstituency_name(String constituency_name) {
        this.constituency_name = constituency_name;
    }

    public String getCandidate_name() {
        return candidate_name;
    }

    public void setCandidate_name(String candidate_name) {
        this.candidate_name = candidate_name;
    }

    /**
     * Returns null for objects built from JSON, which never set this field.
     */
    public String getPolling_station_name() {
        return polling_station_name;
    }

    public void setPolling_station_name(String polling_station_name) {
        this.polling_station_name = polling_station_name;
    }

    public String getCandidate_picture_link() {
        return candidate_picture_link;
    }

    public void setCandidate_picture_link(String candidate_picture_link) {
        this.candidate_picture_link = candidate_picture_link;
    }

    /**
     * Returns an empty string when ResultStatus was missing from the JSON.
     */
    public String getResults_status() {
        return results_status;
    }

    public void setResults_status(String results_status) {
        this.results_status = results_status;
    }
}
