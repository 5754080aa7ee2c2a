/*
 * Holds a newly entered supplier: a string id, a name, a phone, a company, an integer type and an
 * address.
 */
package com.quatatra.jti.Horeca.DataBase;

public class NewSupplier {
    public String NewSupplierId;
    public String NewSupplierName;
    public String NewSupplierPhone;
    public String NewSupplierCompany;
    public int NewSupplierType;
    public String NewSupplierAddress;
    /**
     * The integer type is the third argument, placed before phone and company, even though its
     * field is declared after them; the assignments below match by name, so only the argument
     * order must be followed.
     */
    public NewSupplier(String NewSupplierId,String NewSupplierName,int NewSupplierType,String NewSupplierPhone,String NewSupplierCompany,String NewSupplierAddress)
    {
        this.NewSupplierId = NewSupplierId;
        this.NewSupplierName = NewSupplierName;
        this.NewSupplierPhone = NewSupplierPhone;
        this.NewSupplierCompany = NewSupplierCompany;
        this.NewSupplierType = NewSupplierType;
        this.NewSupplierAddress = NewSupplierAddress;
    }
}
