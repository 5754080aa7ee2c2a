/*
 * Holds one visit as seventeen public mutable fields filled by a positional constructor. The id,
 * date, check-in and check-out times, and the GPS values are all kept as strings, so any parsing
 * or formatting happens in the code that fills or reads them. Outlet, driver, route, status and
 * barcode reason are int references.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Visit {

    public String VisitId;
    public int VisitOutlet;
    public int VisitDriver;
    public String VisitDate;
    public String VisitTimeIn;
    public String VisitTimeOut;
    public int VisitStatus;
    public String VisitStatusComment;
    public String VisitGPSLattIn;
    public String VisitGPSLattOut;
    public String VisitGPSLongIn;
    public String VisitGPSLongOut;
    public String VisitComment;
    public int VisitRoute;
    public int VisitSequence;
    public boolean VisitVisited;
    public int VisitBarcodeReason;

    /**
     * Seventeen positional parameters, and many share a type: six GPS and time strings sit side by
     * side. Swapping two of them still compiles, so callers must follow this exact order.
     */
    public Visit(String VisitId, int VisitOutlet, int VisitDriver, String VisitDate, String VisitTimeIn, String VisitTimeOut,
                 int VisitStatus, String VisitStatusComment, String VisitGPSLattIn, String VisitGPSLattOut,
                 String VisitGPSLongIn, String VisitGPSLongOut, String VisitComment, int VisitRoute,
                 int VisitSequence, boolean VisitVisited, int VisitBarcodeReason) {
        this.VisitId = VisitId;
        this.VisitOutlet = VisitOutlet;
        this.VisitDriver = VisitDriver;
        this.VisitDate = VisitDate;
        this.VisitTimeIn = VisitTimeIn;
        this.VisitTimeOut = VisitTimeOut;
        this.VisitStatus = VisitStatus;
        this.VisitStatusComment = VisitStatusComment;
        this.VisitGPSLattIn = VisitGPSLattIn;
        this.VisitGPSLattOut = VisitGPSLattOut;
        this.VisitGPSLongIn = VisitGPSLongIn;
        this.VisitGPSLongOut = VisitGPSLongOut;
        this.VisitComment = VisitComment;
        this.VisitRoute = VisitRoute;
        this.VisitSequence = VisitSequence;
        this.VisitVisited = VisitVisited;
        this.VisitBarcodeReason = VisitBarcodeReason;
    }
}
