/*
 * Holds one supplier: an int id, a name and an int SupplierType, all public and set by the
 * constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Supplier {

    public int SupplierId;
    public String SupplierName;
    public int SupplierType;

    public Supplier(int SupplierId, String SupplierName, int SupplierType) {
        this.SupplierId = SupplierId;
        this.SupplierName = SupplierName;
        this.SupplierType = SupplierType;
    }
}
