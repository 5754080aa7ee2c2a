/*
 * Holds three ints, a start id, a sequence number and a route, as public fields set by the
 * constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class VisitStart {

    public int VisitStartId;
    public int VisitStartSequence;
    public int VisitStartRoute;

    public VisitStart(int VisitStartId, int VisitStartSequence, int VisitStartRoute) {
        this.VisitStartId = VisitStartId;
        this.VisitStartSequence = VisitStartSequence;
        this.VisitStartRoute = VisitStartRoute;
    }

}
