/*
 * Mirrors Visit field for field, with an extra leading int VisitPK. The constructor takes the same
 * values in the same order, shifted by that first argument. Every field is public and copied
 * unchanged.
 */
package com.quatatra.jti.Horeca.DataBase;

public class VisitPush {

    /**
     * VisitPK sits apart from the string VisitId, so this object carries both an int key and the
     * string id.
     */
    public int VisitPK;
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
    /**
     * The barcode-reason field is named VsitBarcodeReason here but VisitBarcodeReason in Visit.
     * Anything that pairs the two classes' fields by name will not match this one.
     */
    public int VsitBarcodeReason;

    public VisitPush(int VisitPK, String VisitId, int VisitOutlet, int VisitDriver, String VisitDate, String VisitTimeIn, String VisitTimeOut,
                     int VisitStatus, String VisitStatusComment, String VisitGPSLattIn, String VisitGPSLattOut,
                     String VisitGPSLongIn, String VisitGPSLongOut, String VisitComment, int VisitRoute,
                     int VisitSequence, boolean VisitVisited, int VsitBarcodeReason) {
        this.VisitPK = VisitPK;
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
        this.VsitBarcodeReason = VsitBarcodeReason;

    }
}
