/*
 * Holds one district, with its integer id, its name and the integer id of its governorate, plus an
 * Active flag that the constructor always sets to true.
 */
package com.quatatra.jti.Horeca.DataBase;

public class District {
    public int DistrictId;
    public String DistrictName;
    public int GovernorateId;
    public boolean Active;

    public District(int DistrictId,String DistrictName,int GovernorateId)
    {
        this.DistrictId = DistrictId;
        this.DistrictName = DistrictName;
        this.GovernorateId = GovernorateId;
        // Active is not a constructor parameter, so it stays true unless assigned later.
        this.Active = true;
    }

    /**
     * Formats all four fields for logging, e.g. District{DistrictId=3, DistrictName='X',
     * GovernorateId=1, Active=true}.
     */
    @Override
    public String toString() {
        return "District{" +
                "DistrictId=" + DistrictId +
                ", DistrictName='" + DistrictName + '\'' +
                ", GovernorateId=" + GovernorateId +
                ", Active=" + Active +
                '}';
    }
}
