/*
 * Records one removal of point-of-sale material from an outlet: the record id, the material id,
 * the outlet id, the amount removed, a date kept as text and the driver id.
 */
package com.quatatra.jti.Horeca.DataBase;

public class DeletedPOSMaterial {
    public int DeletedPOSMaterialId;
    public int DeletedPOSMaterialPOSMaterial;
    public int DeletedPOSMaterialOutlet;
    public int DeletedPOSMaterialAmount;
    public String DeletedPOSMaterialDate;
    public int DeletedPOSMaterialDriver;
    /**
     * The integer arguments run id, material, outlet, amount, then driver after the date string;
     * because material and outlet are both ints, swapping them still compiles and silently stores
     * wrong ids.
     */
    public DeletedPOSMaterial(int DeletedPOSMaterialId,int DeletedPOSMaterialPOSMaterial,int DeletedPOSMaterialOutlet,int DeletedPOSMaterialAmount,String DeletedPOSMaterialDate,int DeletedPOSMaterialDriver)
    {
        this.DeletedPOSMaterialId = DeletedPOSMaterialId;
        this.DeletedPOSMaterialPOSMaterial = DeletedPOSMaterialPOSMaterial;
        this.DeletedPOSMaterialOutlet = DeletedPOSMaterialOutlet;
        this.DeletedPOSMaterialAmount = DeletedPOSMaterialAmount;
        this.DeletedPOSMaterialDate = DeletedPOSMaterialDate;
        this.DeletedPOSMaterialDriver = DeletedPOSMaterialDriver;
    }

}
