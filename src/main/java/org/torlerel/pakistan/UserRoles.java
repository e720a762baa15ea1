/*
 * Three user roles; stored role numbers equal ordinal plus one, so their order matters.
 */
package org.torlerel.pakistan;

public enum UserRoles
{
    Candidate,
    Polling_Agent,
    Executive
}
