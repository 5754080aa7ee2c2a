/*
 * Records the status of one point-of-sale material during one visit: a string record id, the
 * visit's string id, integer material and status ids and a free-text comment.
 */
package com.quatatra.jti.Horeca.DataBase;

public class POSMaterialVisit {
    public String POSMaterialVisitId;
    public String POSMaterialVisitVisit;
    public int POSMaterialVisitMaterial;
    public int POSMaterialVisitStatus;
    public  String POSMaterialVisitComment;
    /**
     * Material comes before status; both are ints, so a swap compiles and stores the wrong ids.
     */
    public POSMaterialVisit(String POSMaterialVisitId,String POSMaterialVisitVisit,int POSMaterialVisitMaterial,int POSMaterialVisitStatus,String POSMaterialVisitComment)
    {
        this.POSMaterialVisitId = POSMaterialVisitId;
        this.POSMaterialVisitVisit = POSMaterialVisitVisit;
        this.POSMaterialVisitMaterial = POSMaterialVisitMaterial;
        this.POSMaterialVisitStatus = POSMaterialVisitStatus;
        this.POSMaterialVisitComment = POSMaterialVisitComment;
    }


}
