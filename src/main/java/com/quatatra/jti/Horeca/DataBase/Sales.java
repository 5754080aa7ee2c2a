/*
 * Records one sale: a string id, an integer outlet id, the visit's string id, an integer product
 * id, the amount and a java.util.Date.
 */
package com.quatatra.jti.Horeca.DataBase;

import java.util.Date;

public class Sales {
    public String SalesId;
    public int SalesOutlet;
    public String SalesVisit;
    public int SalesProduct;
    public int SalesAmount;
    public Date SalesDate;

    /**
     * Product comes before amount, and both are ints; the Date is kept by reference and is not
     * copied.
     */
    public Sales(String SalesId, int SalesOutlet, String SalesVisit, int SalesProduct,int SalesAmount,Date SalesDate)
    {
        this.SalesId = SalesId;
        this.SalesOutlet = SalesOutlet;
        this.SalesVisit = SalesVisit;
        this.SalesProduct = SalesProduct;
        this.SalesAmount = SalesAmount;
        this.SalesDate = SalesDate;
    }
}
