package com.quatatra.jti.Horeca.Model;

import org.json.JSONObject;

/**
 * Plain data holder for one POS material check within a visit. toString builds a JSON object by
 * hand; the comment is quoted and escaped, while Material and Status are written without quotes,
 * so they must hold numeric or literal text.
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
            "\", \"POSMaterialVisitMaterial\":" + POSMaterialVisitMaterial + ", \"POSMaterialVisitStatus\":" +POSMaterialVisitStatus+", \"POSMaterialVisitComment\":" +
            JSONObject.quote(String.valueOf(POSMaterialVisitComment))+", \"POSMaterialVisitVisibilityCompliance\":" +POSMaterialVisitVisibilityCompliance+ "}"; }
}
