/*
 * Records point-of-sale material newly placed at an outlet: a record id, the outlet id, the
 * material id, a count, a date kept as text and the driver id.
 */
package com.quatatra.jti.Horeca.DataBase;

public class NewPOSMaterial {
    public int NewOutletPOSMaterialId;
    public int NewOutletPOSMaterialOutlet;
    public int NewOutletPOSMaterialPOSMaterial;
    public int NewOutletPOSMaterialCount;
    public String NewOutletPOSMaterialDate;
    public int NewOutletPOSMaterialDriver;

    /**
     * The first parameter, NewOutletPOSId, fills the field NewOutletPOSMaterialId. Outlet comes
     * before material here, the reverse of DeletedPOSMaterial's order, and both are ints, so a
     * swap compiles.
     */
    public NewPOSMaterial(int NewOutletPOSId, int NewOutletPOSMaterialOutlet,int NewOutletPOSMaterialPOSMaterial,int NewOutletPOSMaterialCount,String NewOutletPOSMaterialDate,int NewOutletPOSMaterialDriver)
    {
        this.NewOutletPOSMaterialId = NewOutletPOSId;
        this.NewOutletPOSMaterialOutlet = NewOutletPOSMaterialOutlet;
        this.NewOutletPOSMaterialPOSMaterial = NewOutletPOSMaterialPOSMaterial;
        this.NewOutletPOSMaterialCount = NewOutletPOSMaterialCount;
        this.NewOutletPOSMaterialDate = NewOutletPOSMaterialDate;
        this.NewOutletPOSMaterialDriver = NewOutletPOSMaterialDriver;
    }
}
