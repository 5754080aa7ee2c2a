/*
 * Pairs an integer reason id with its description text as public fields set by the constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class BarcodeReason {
    public int BarcodeReasonId;
    public String BarcodeReasonDescription;

    public BarcodeReason(int BarcodeReasonId, String BarcodeReasonDescription) {
        this.BarcodeReasonId = BarcodeReasonId;
        this.BarcodeReasonDescription = BarcodeReasonDescription;
    }
}
