/*
 * Holds a newly entered outlet: a string id, five text contact fields and ten integer fields for
 * category, zone, sequence, class, number of chairs, contractor, governorate, district, number of
 * shisha men and exclusivity. The constructor assigns each field from the argument at the same
 * position.
 */
package com.quatatra.jti.Horeca.DataBase;

public class NewOutlet {
    public String NewOutletId;
    public String NewOutletName;
    public String NewOutletOwnerName;
    public String NewOutletPhone;
    public String NewOutletCellPhone;
    public String NewOutletAddress;
    public int NewOutletCategoryId;
    public int NewOutletZoneId;
    public int NewOutletSequence;
    public int NewOutletClassId;
    public int NewOutletNumberOfChairs;
    public int NewOutletContractor;
    public int NewOutletGovernorateId;
    public int NewOutletDistrictId;
    public int NewNumberofShishaMen;
    /**
     * Exclusivity is kept as an int rather than a boolean, so its meaning depends on the value the
     * caller chooses.
     */
    public int NewExclusivityOutlet;

    /**
     * After the six strings come ten int arguments in a fixed order (category, zone, sequence,
     * class, chairs, contractor, governorate, district, shisha men, exclusivity); since all are
     * ints, a misordered call compiles and stores values in the wrong fields.
     */
    public NewOutlet(String NewOutletId,String NewOutletName,String NewOutletOwnerName,String NewOutletPhone,String NewOutletCellPhone,String NewOutletAddress,int NewOutletCategoryId,int NewOutletZoneId,int NewOutletSequence,int NewOutletClassId,int NewOutletNumberOfChairs,int NewOutletContractor,int NewOutletGovernorateId,int NewOutletDistrictId,int NewNumberofShishaMen,int NewExclusivityOutlet)
    {
        this.NewOutletId = NewOutletId;
        this.NewOutletName = NewOutletName;
        this.NewOutletOwnerName = NewOutletOwnerName;
        this.NewOutletPhone = NewOutletPhone;
        this.NewOutletCellPhone = NewOutletCellPhone;
        this.NewOutletAddress = NewOutletAddress;
        this.NewOutletCategoryId = NewOutletCategoryId;
        this.NewOutletZoneId = NewOutletZoneId;
        this.NewOutletSequence = NewOutletSequence;
        this.NewOutletClassId = NewOutletClassId;
        this.NewOutletNumberOfChairs = NewOutletNumberOfChairs;
        this.NewOutletContractor = NewOutletContractor;
        this.NewOutletGovernorateId = NewOutletGovernorateId;
        this.NewOutletDistrictId = NewOutletDistrictId;
        this.NewNumberofShishaMen = NewNumberofShishaMen;
        this.NewExclusivityOutlet = NewExclusivityOutlet;
    }
}
