package com.quatatra.jti.Horeca.DataBase;

/**
 * Describes one route type by an id and a name followed by nine boolean flags, one for each check
 * or task (stock, POS material, planogram, deliverables, visuals, outlet category, sales, rental,
 * visibility).
 */
public class RouteType {
    public int RouteTypeId;
    public String RouteTypeName;
    public boolean RouteTypeCheckStock;
    public boolean RouteTypeCheckPOSMaterial;
    public boolean RouteTypePlanogram;
    public boolean RouteTypeDeliverables;
    public boolean RouteTypeVisuals;
    public boolean RouteTypeOutletCategory;
    public boolean RouteTypeSales;
    public boolean RouteTypeRental;
    public boolean RouteTypeVisibility;
    /**
     * The nine flags are passed by position in the same order as the fields, and since they are
     * all booleans, a misordered call compiles and switches on the wrong tasks. No flag has a
     * default, so every one must be given.
     */
    public RouteType(int RouteTypeId,String RouteTypeName,boolean RouteTypeCheckStock,boolean RouteTypeCheckPOSMaterial,boolean RouteTypePlanogram,boolean RouteTypeDeliverables,boolean RouteTypeVisuals,boolean RouteTypeOutletCategory,boolean RouteTypeSales,boolean RouteTypeRental,boolean RouteTypeVisibility)
    {
        this.RouteTypeId = RouteTypeId;
        this.RouteTypeName = RouteTypeName;
        this.RouteTypeCheckStock = RouteTypeCheckStock;
        this.RouteTypeCheckPOSMaterial = RouteTypeCheckPOSMaterial;
        this.RouteTypePlanogram = RouteTypePlanogram;
        this.RouteTypeDeliverables = RouteTypeDeliverables;
        this.RouteTypeVisuals = RouteTypeVisuals;
        this.RouteTypeOutletCategory = RouteTypeOutletCategory;
        this.RouteTypeSales = RouteTypeSales;
        this.RouteTypeRental = RouteTypeRental;
        this.RouteTypeVisibility = RouteTypeVisibility;
    }
}
