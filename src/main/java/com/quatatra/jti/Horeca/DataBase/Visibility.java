/*
 * Holds one visibility record as public fields. The id and visit reference are strings, while the
 * product, VisibilityIn and VisibilityOut values are ints. The constructor copies its five
 * arguments unchanged.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Visibility {

    public String VisibilityId;
    public String VisibilityVisit;
    public int VisibilityProduct;
    public int VisibilityIn;
    public int VisibilityOut;

    public Visibility(String VisibilityId, String VisibilityVisit, int VisibilityProduct, int VisibilityIn, int VisibilityOut) {
        this.VisibilityId = VisibilityId;
        this.VisibilityVisit = VisibilityVisit;
        this.VisibilityProduct = VisibilityProduct;
        this.VisibilityIn = VisibilityIn;
        this.VisibilityOut = VisibilityOut;
    }
}
