/*
 * Holds edited outlet details in which the outlet id and the supplier id are Strings, while
 * sub-category, zone and class are integers.
 */
package com.quatatra.jti.Horeca.DataBase;

public class OutletUpdate {
    public String OutletId;
    public String OutletName;
    public String OutletOwnerName;
    public String OutletPhone;
    public String OutletCellPhone;
    public String OutletAddress;
    public int OutletSubCategory;
    public String OutletSupplierId;
    public int OutletZoneId;
    public int OutletClassId;

    /**
     * The supplier string sits between sub-category and zone in the argument list, which breaks up
     * the int arguments, so the order must be followed exactly. Only this type holds a supplier id
     * alongside the outlet fields, and Outlet keeps its id as an int where this one keeps a
     * String.
     */
    public OutletUpdate(String OutletId, String OutletName, String OutletOwnerName,  String OutletPhone, String OutletCellPhone, String OutletAddress, int OutletSubCategory, String OutletSupplierId, int OutletZoneId, int OutletClassId)
    {
        this.OutletId = OutletId;
        this.OutletName = OutletName;
        this.OutletOwnerName = OutletOwnerName;
        this.OutletPhone = OutletPhone;
        this.OutletCellPhone = OutletCellPhone;
        this.OutletAddress = OutletAddress;
        this.OutletSubCategory = OutletSubCategory;
        this.OutletSupplierId = OutletSupplierId;
        this.OutletZoneId = OutletZoneId;
        this.OutletClassId = OutletClassId;
    }
}
