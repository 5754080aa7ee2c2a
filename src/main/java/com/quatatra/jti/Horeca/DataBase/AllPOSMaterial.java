/*
 * Holds one point-of-sale material entry as public fields: an integer id, a code, a name and an
 * integer company id.
 */
package com.quatatra.jti.Horeca.DataBase;

public class AllPOSMaterial {
    public int POSMaterialId;
    public String POSMaterialCode;
    public String POSMaterialName;
    public int POSMaterialCompany;
    /**
     * The code comes before the name here, so swapping the two string arguments still compiles.
     */
    public AllPOSMaterial(int POSMaterialId,String POSMaterialCode,String POSMaterialName,int POSMaterialCompany)
    {
        this.POSMaterialId = POSMaterialId;
        this.POSMaterialCode = POSMaterialCode;
        this.POSMaterialName = POSMaterialName;
        this.POSMaterialCompany = POSMaterialCompany;
    }



}
