/*
 * Links a point-of-sale image path to an outlet, a POS item and a visit: the image id and visit id
 * are Strings, the outlet and POS ids are ints.
 */
package com.quatatra.jti.Horeca.DataBase;

public class POSImage {
    public String POSImageId;
    public int OutletId;
    public int POSId;
    public String POSImagePath;
    public String VisitId;

    /**
     * Stores each value unchanged, with no check on the path.
     */
    public POSImage(String POSImageId, int OutletId, int POSId, String POSImagePath, String VisitId) {
        this.POSImageId = POSImageId;
        this.OutletId = OutletId;
        this.POSId = POSId;
        this.POSImagePath = POSImagePath;
        this.VisitId = VisitId;
    }
}
