/*
 * JSON key names that ResultViewDTO reads from a result object.
 */
package org.torlerel.pakistan;

public abstract class ResultCiewEntries {
    public static final String Status = "PollingState";
    public static final String Candidates = "Candidates";
}
