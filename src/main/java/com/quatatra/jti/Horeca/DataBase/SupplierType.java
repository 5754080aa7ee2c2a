/*
 * Pairs an int id with a display name for a supplier type, as public fields set by the
 * constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class SupplierType {

    public int SupplierTypeId;
    public String SupplierTypeName;

    public SupplierType(int SupplierTypeId, String SupplierTypeName) {
        this.SupplierTypeId = SupplierTypeId;
        this.SupplierTypeName = SupplierTypeName;
    }

    /**
     * Returns only the name, so any string conversion of this object shows SupplierTypeName and
     * not the id.
     */
    public String toString() {
        return SupplierTypeName;
    }
}
