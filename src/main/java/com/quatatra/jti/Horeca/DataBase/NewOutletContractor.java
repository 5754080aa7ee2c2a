/*
 * Links a new outlet to a contractor by their string ids, and the link has its own integer id.
 */
package com.quatatra.jti.Horeca.DataBase;

public class NewOutletContractor {
    public int Id;
    public String OutletId;
    public String ContractorId;

    /**
     * OutletId comes before ContractorId, and both are Strings.
     */
    public NewOutletContractor(int Id,String OutletId,String ContractorId)
    {
        this.Id = Id;
        this.OutletId = OutletId;
        this.ContractorId = ContractorId;
    }
}
