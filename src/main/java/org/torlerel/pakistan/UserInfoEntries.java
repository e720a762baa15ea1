/*
 * Holds the string keys for user and result fields as shared constants, so callers use one
 * spelling for each key. The class is abstract and has only static members, so it cannot be
 * created directly.
 */
package org.torlerel.pakistan;

public abstract class UserInfoEntries {
    public static final String USER_ROLE = "UserRole";
    public static final String ResultStatus = "ResultStatus";
    public static final String ResultSubmitted = "ResultSubmitted";
    public static final String TotalPollingStations = "TotalPollingStations";
    public static final String ResultDeclaredPollingStations = "ResultDeclaredPollingStations";
    public static final String pollingStationName = "pollingStationName";
    public static final String pollingStationNo = "pollingStationNo";
    public static final String ConstituencyName = "ConstituencyName";
    public static final String CandidateName = "CandidateName";
    public static final String CandidatePictureLink = "CandidatePictureLink";
}
