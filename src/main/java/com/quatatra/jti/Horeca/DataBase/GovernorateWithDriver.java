/*
 * Links one driver to one governorate by their integer ids, and the link has its own integer id.
 */
package com.quatatra.jti.Horeca.DataBase;

public class GovernorateWithDriver {
    public int Id;
    public int DriverId;
    public int GovernorateId;

    /**
     * All three arguments are ints, so their order (id, driver, governorate) is checked only by
     * position.
     */
    public GovernorateWithDriver(int Id,int DriverId,int GovernorateId)
    {
        this.Id = Id;
        this.DriverId = DriverId;
        this.GovernorateId = GovernorateId;
    }
}
