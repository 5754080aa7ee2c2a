/*
 * Links a new outlet to a supplier by their string ids, and the link has its own integer id.
 */
package com.quatatra.jti.Horeca.DataBase;

public class NewOutletSupplier {
    public int Id;
    public String OutletId;
    public String SupplierId;

    /**
     * OutletId comes before SupplierId, and both are Strings.
     */
    public NewOutletSupplier(int Id,String OutletId,String SupplierId)
    {
        this.Id = Id;
        this.OutletId = OutletId;
        this.SupplierId = SupplierId;
    }
}
