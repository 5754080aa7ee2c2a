/*
 * Holds a visit status: an int id, a name and an int VisitStatusFinish. All are public and set by
 * the constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class VisitStatus {

    public int VisitStatusId;
    public String VisitStatusName;
    public int VisitStatusFinish;

    public VisitStatus(int VisitStatusId, String VisitStatusName, int VisitStatusFinish) {
        this.VisitStatusId = VisitStatusId;
        this.VisitStatusName = VisitStatusName;
        this.VisitStatusFinish = VisitStatusFinish;
    }
}
