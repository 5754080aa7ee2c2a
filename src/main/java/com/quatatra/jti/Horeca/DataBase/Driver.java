/*
 * Holds one driver's personal, login, assignment and clothing-size details as public mutable
 * fields. The full constructor fills every field from a long positional argument list, while the
 * empty constructor leaves everything at Java defaults for filling field by field. Zone and car
 * are held as integer ids, and dates such as birth and end date are held as text rather than
 * parsed dates.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Driver {
    //id
    public int DriverId;
    //name
    public String DriverName;
    //father name
    public String DriverFatherName;
    //mother name
    public String DriverMotherName;
    //username
    public String DriverUsername;
    //Password
    public String DriverPassword;
    //Zone
    public int DriverZone;
    //car
    public int DriverCar;
    //License Number
    public String DriverLicenseNumber;
    //Phone
    public String DriverPhone;
    //Cell Phone
    public String DriverCellPhone;
    //Address
    public String DriverAddress;
    //blood
    public String DriverBlood;
    //Birth Date
    public String DriverBirthDate;
    //is active
    public boolean DriverIsActive;
    //End Date
    public String DriverEndDate;
    //Gender
    public String DriverGender;
    //Education Level
    public String DriverEducation;
    //shirt size
    public int DriverShirtSize;
    //pant size
    public int DriverPantSize;
    //Overcoat Size
    public int DriverOvercoatsize;
    //shoe size
    public int DriverShoeSize;

    /**
     * Takes twenty-two positional arguments in the same order as the field declarations; several
     * neighbouring arguments share a type, such as the run of Strings from license number to
     * address or the four int sizes at the end, so misordered arguments compile and land in the
     * wrong fields. The DriverOvercoatSize parameter fills the field DriverOvercoatsize, whose
     * name differs only in the case of one letter.
     */
    public Driver(int DriverId,String DriverName,String DriverFatherName,String DriverMotherName,String DriverUsername,String DriverPassword,int DriverZone,int DriverCar,String DriverLicenseNumber,String DriverPhone,String DriverCellPhone,String DriverAddress,String DriverBlood,String DriverBirthDate,boolean DriverIsActive,String DriverEndDate,String DriverGender,String DriverEducation,int DriverShirtSize,int DriverPantSize,int DriverOvercoatSize,int DriverShoeSize)
    {
        this.DriverId = DriverId;
        this.DriverName = DriverName;
        this.DriverFatherName = DriverFatherName;
        this.DriverMotherName = DriverMotherName;
        this.DriverUsername = DriverUsername;
        this.DriverPassword = DriverPassword;
        this.DriverZone = DriverZone;
        this.DriverCar = DriverCar;
        this.DriverLicenseNumber = DriverLicenseNumber;
        this.DriverPhone = DriverPhone;
        this.DriverCellPhone  = DriverCellPhone;
        this.DriverAddress = DriverAddress;
        this.DriverBlood = DriverBlood;
        this.DriverBirthDate = DriverBirthDate;
        this.DriverIsActive = DriverIsActive;
        this.DriverEndDate = DriverEndDate;
        this.DriverGender = DriverGender;
        this.DriverEducation = DriverEducation;
        this.DriverShirtSize  = DriverShirtSize;
        this.DriverPantSize = DriverPantSize;
        this.DriverOvercoatsize = DriverOvercoatSize;
        this.DriverShoeSize = DriverShoeSize;
    }

    /**
     * Leaves int fields at 0, DriverIsActive false and every String null until the caller assigns
     * them.
     */
    public Driver()
    {}

}
