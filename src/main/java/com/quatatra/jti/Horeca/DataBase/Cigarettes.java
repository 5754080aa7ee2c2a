/*
 * Holds a cigarette product's id, name, code, image reference and company id, with the same fields
 * and constructor argument order as AllCigarettes.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Cigarettes {
    public int CigarettesId;
    public String CigarettesName;
    public String CigarettesCode;
    public String CigarettesImage;
    public int CigarettesCompany;

    /**
     * Copies each argument into its like-named field without validation or defaults.
     */
    public Cigarettes(int CigarettesId,String CigarettesName,String CigarettesCode,String CigarettesImage,int CigarettesCompany)
    {
        this.CigarettesId = CigarettesId;
        this.CigarettesName = CigarettesName;
        this.CigarettesCode = CigarettesCode;
        this.CigarettesImage = CigarettesImage;
        this.CigarettesCompany = CigarettesCompany;
    }

}
