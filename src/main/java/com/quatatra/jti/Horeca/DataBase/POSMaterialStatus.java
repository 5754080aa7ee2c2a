/*
 * Pairs an integer status id with its display name for point-of-sale material.
 */
package com.quatatra.jti.Horeca.DataBase;

public class POSMaterialStatus {
    public int POSMaterialStatusId;
    public String POSMaterialStatusName;

    /**
     * Both values are stored unchanged.
     */
    public POSMaterialStatus(int POSMaterialStatusId, String POSMaterialStatusName)
    {
        this.POSMaterialStatusId = POSMaterialStatusId;
        this.POSMaterialStatusName = POSMaterialStatusName;
    }
}
