/*
 * Holds one sub-category row: an int id, a name, a code and an int SubCategoryCategoryId. The
 * constructor copies them unchanged into public fields.
 */
package com.quatatra.jti.Horeca.DataBase;

public class SubCategory {
    public int SubCategoryId;
    public String SubCategoryName;
    public String SubCategoryCode;
    public int SubCategoryCategoryId;

    public SubCategory(int SubCategoryId, String SubCategoryName, String SubCategoryCode, int SubCategoryCategoryId) {
        this.SubCategoryId = SubCategoryId;
        this.SubCategoryName = SubCategoryName;
        this.SubCategoryCode = SubCategoryCode;
        this.SubCategoryCategoryId = SubCategoryCategoryId;
    }
}
