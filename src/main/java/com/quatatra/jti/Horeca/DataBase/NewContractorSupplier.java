/*
 * Links a contractor to a supplier by their string ids, and the link has its own integer id.
 */
package com.quatatra.jti.Horeca.DataBase;

public class NewContractorSupplier {
    public int Id;
    public String ContractorId;
    public String SupplierId;

    /**
     * ContractorId and SupplierId are both Strings, so their order matters only by position.
     */
    public NewContractorSupplier(int Id,String ContractorId,String SupplierId)
    {
        this.Id = Id;
        this.ContractorId = ContractorId;
        this.SupplierId = SupplierId;
    }
}
