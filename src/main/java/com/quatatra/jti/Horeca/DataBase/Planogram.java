/*
 * Describes a planogram grid tied to one point-of-sale material, with its number of rows and
 * columns.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Planogram {
    public int PlanogramId;
    public int PlanogramPOSMaterial;
    public int PlanogramRows;
    public int PlanogramColumns;

    /**
     * Rows come before columns, and both are unchecked ints.
     */
    public Planogram(int PlanogramId,int PlanogramPOSMaterial,int PlanogramRows,int PlanogramColumns)
    {
        this.PlanogramId = PlanogramId;
        this.PlanogramPOSMaterial = PlanogramPOSMaterial;
        this.PlanogramRows = PlanogramRows;
        this.PlanogramColumns = PlanogramColumns;
    }
}
