/*
 * Records a change of category for an outlet: the record id, the outlet id and the new category
 * id, all integers.
 */
package com.quatatra.jti.Horeca.DataBase;

public class OutletCategoryUpdate {
    public int OutletCategoryId;
    public int OutletCategoryOutlet;
    public int OutletCategoryCategory;

    /**
     * All three arguments are ints, in the order id, outlet, category.
     */
    public OutletCategoryUpdate(int OutletCategoryId,int OutletCategoryOutlet,int OutletCategoryCategory)
    {
        this.OutletCategoryId = OutletCategoryId;
        this.OutletCategoryOutlet = OutletCategoryOutlet;
        this.OutletCategoryCategory = OutletCategoryCategory;
    }
}
