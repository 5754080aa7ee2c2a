/*
 * Holds one governorate with its integer id, name and code, plus an Active flag that the
 * constructor always sets to true.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Governorate {
    public int GovernorateId;
    public String GovernorateName;
    public String GovernorateCode;
    public boolean Active;

    public Governorate(int GovernorateId,String GovernorateName,String GovernorateCode)
    {
        this.GovernorateId = GovernorateId;
        this.GovernorateName = GovernorateName;
        this.GovernorateCode = GovernorateCode;
        // Active has no constructor parameter, so every governorate built here starts active.
        this.Active = true;
    }

    /**
     * Formats every field for logging, quoting the two strings, e.g. Governorate{GovernorateId=1,
     * GovernorateName='X', GovernorateCode='Y', Active=true}.
     */
    @Override
    public String toString() {
        return "Governorate{" +
                "GovernorateId=" + GovernorateId +
                ", GovernorateName='" + GovernorateName + '\'' +
                ", GovernorateCode='" + GovernorateCode + '\'' +
                ", Active=" + Active +
                '}';
    }
}
