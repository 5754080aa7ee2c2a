/*
 * Describes one reason for not making a sale: its integer id, its text and a flag telling whether
 * the reason applies for each item.
 */
package com.quatatra.jti.Horeca.DataBase;

public class DismissSalesReason {
    public int DismissSalesReasonId;
    public String DismissSalesReasonText;
    public boolean DismissSalesReasonForEachItem;

    /**
     * Stores all three values unchanged, and the flag is taken from the caller with no default.
     */
    public DismissSalesReason(int DismissSalesReasonId,String DismissSalesReasonText,boolean DismissSalesReasonForEachItem)
    {
        this.DismissSalesReasonId = DismissSalesReasonId;
        this.DismissSalesReasonText = DismissSalesReasonText;
        this.DismissSalesReasonForEachItem = DismissSalesReasonForEachItem;
    }
}
