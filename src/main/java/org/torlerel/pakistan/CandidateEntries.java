/*
 * Holds the JSON key names that CandidateDTO's parsing constructor looks up, one constant per
 * field; each value is the same as its constant's name, so renaming a key in the feed means
 * changing only the string here.
 */
package org.torlerel.pakistan;

public abstract class CandidateEntries {
    public static final String CandidateId = "CandidateId";
    public static final String ConstituencyId = "ConstituencyId";
    public static final String CandidateName = "CandidateName";
    public static final String PartyId = "PartyId";
    public static final String SymbolId = "SymbolId";
    public static final String VoteCount = "VoteCount";
    public static final String TotalPollingStations = "TotalPollingStations";
    public static final String DeclaredPollingStations = "DeclaredPollingStations";
    public static final String PollingState = "PollingState";
    public static final String Party = "Party";
}
