/*
 * Records one product left unsold during a visit: a string id, the visit's string id, an integer
 * product id and the integer id of the reason.
 */
package com.quatatra.jti.Horeca.DataBase;

public class DismissSales {
    public String DismissSalesId;
    public String DismissSalesVisit;
    public int DismissSalesProduct;
    public int DismissSalesReasonId;

    /**
     * The last two int arguments, product then reason, can be swapped without a compile error.
     */
    public DismissSales(String DismissSalesId,String DismissSalesVisit,int DismissSalesProduct,int DismissSalesReasonId)
    {
        this.DismissSalesId = DismissSalesId;
        this.DismissSalesVisit = DismissSalesVisit;
        this.DismissSalesProduct = DismissSalesProduct;
        this.DismissSalesReasonId = DismissSalesReasonId;
    }
}
