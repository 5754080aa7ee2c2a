/*
 * Holds the count of one point-of-sale material at one outlet: a record id, the outlet id, the
 * material id and the count.
 */
package com.quatatra.jti.Horeca.DataBase;

public class OutletPOSMaterial {
    public int OutletPOSMaterialId;
    public int OutletPOSMaterialOutlet;
    public int OutletPOSMaterialPOSMaterial;
    public int OutletPOSMaterialCount;
    /**
     * Outlet comes before material, and both are ints, so their order is checked only by position.
     */
    public OutletPOSMaterial(int OutletPOSMaterialId,int OutletPOSMaterialOutlet,int OutletPOSMaterialPOSMaterial,int OutletPOSMaterialCount)
    {
        this.OutletPOSMaterialId = OutletPOSMaterialId;
        this.OutletPOSMaterialOutlet = OutletPOSMaterialOutlet;
        this.OutletPOSMaterialPOSMaterial =OutletPOSMaterialPOSMaterial;
        this.OutletPOSMaterialCount = OutletPOSMaterialCount;
    }

}
