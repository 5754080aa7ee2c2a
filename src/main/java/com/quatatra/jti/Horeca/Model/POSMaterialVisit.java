package com.quatatra.jti.Horeca.Model;

/**
 * Plain data holder for one POS material check within a visit. toString builds a JSON-like object
 * by hand, and Material and Status are written without quotes, so they must hold numeric or
 * literal text.
 */
public class POSMaterialVisit {
    public String POSMaterialVisitId;
    public String POSMaterialVisitVisit;
    public String POSMaterialVisitMaterial;
    public String POSMaterialVisitStatus;
    public String POSMaterialVisitComment;
    public boolean POSMaterialVisitVisibilityCompliance;
    public String toString() {
    return "{ \"POSMaterialVisitId\":\"" + POSMaterialVisitId + "\", \"POSMaterialVisitVisit\":\"" + POSMaterialVisitVisit +
            "\", \"POSMaterialVisitMaterial\":" + POSMaterialVisitMaterial + ", \"POSMaterialVisitStatus\":" +POSMaterialVisitStatus+", \"POSMaterialVisitComment\":\"" +
            POSMaterialVisitComment+"\", \"POSMaterialVisitVisibilityCompliance\":" +POSMaterialVisitVisibilityCompliance+ "}"; }
}
