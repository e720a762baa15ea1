/*
 * JSON key names that PendingResultsDTO reads for each pending polling station.
 */
package org.torlerel.pakistan;

public class PendingResultsEntries {

    public static final String ID="Id";
    public static final String PollingStationName="Name";
    public static final String PollingStationNumber="PollingStationNo";
}
