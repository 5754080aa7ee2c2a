/*
 * Holds one outlet with an integer id, five text contact fields and integer ids for sub-category,
 * zone and class.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Outlet {
    public int OutletId;
    public String OutletName;
    public String OutletOwnerName;
    public String OutletPhone;
    public String OutletCellPhone;
    public String OutletAddress;
    public int OutletSubCategory;
    public int OutletZone;
    public int OutletClassId;

    /**
     * The three trailing int arguments run sub-category, zone, class; swapping them compiles and
     * stores the wrong ids.
     */
    public Outlet(int OutletId,String OutletName,String OutletOwnerName,String OutletPhone,String OutletCellPhone,String OutletAddress,int OutletSubCategory,int OutletZone,int OutletClassId)
    {
        this.OutletId = OutletId;
        this.OutletName = OutletName;
        this.OutletOwnerName = OutletOwnerName;
        this.OutletPhone = OutletPhone;
        this.OutletCellPhone = OutletCellPhone;
        this.OutletAddress = OutletAddress;
        this.OutletSubCategory = OutletSubCategory;
        this.OutletZone = OutletZone;
        this.OutletClassId = OutletClassId;
    }

    /**
     * Leaves the ints at 0 and the Strings null so that fields can be assigned one by one.
     */
    public Outlet() {}
}
