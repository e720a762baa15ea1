/*
 * Selects which heading and column labels Public_Result.populateData shows.
 */
package org.torlerel.pakistan;

public enum RequestType {

    HalqaResult,NationalSeats,PunjabSeats,SindhSeats,KPKSeats,BalochistanSeats,
    NAVotes,PunjabVotes,SindhVotes,KPKVotes,BalochistanVotes
}
