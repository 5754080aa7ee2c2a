/*
 * Holds one cigarette product as public mutable fields: an integer id, a name, a code, an image
 * reference and an integer company id, all set once by the constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class AllCigarettes {
    public int CigarettesId;
    public String CigarettesName;
    public String CigarettesCode;
    public String CigarettesImage;
    public int CigarettesCompany;

    /**
     * Stores each argument into the field of the same name without checks, so null strings are
     * kept as given.
     */
    public AllCigarettes(int CigarettesId,String CigarettesName,String CigarettesCode,String CigarettesImage,int CigarettesCompany)
    {
        this.CigarettesId = CigarettesId;
        this.CigarettesName = CigarettesName;
        this.CigarettesCode = CigarettesCode;
        this.CigarettesImage = CigarettesImage;
        this.CigarettesCompany = CigarettesCompany;
    }

}
