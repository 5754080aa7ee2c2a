/*
 * Links a visual id to a POS material id under its own int id, as three public ints.
 */
package com.quatatra.jti.Horeca.DataBase;

public class VisualPOSMaterial {

    public int VisualPOSMaterialId;
    public int VisualPOSMaterialVisual;
    public int VisualPOSMaterialPOSMaterial;

    public VisualPOSMaterial(int VisualPOSMaterialId, int VisualPOSMaterialVisual, int VisualPOSMaterialPOSMaterial) {
        this.VisualPOSMaterialId = VisualPOSMaterialId;
        this.VisualPOSMaterialVisual = VisualPOSMaterialVisual;
        this.VisualPOSMaterialPOSMaterial = VisualPOSMaterialPOSMaterial;
    }
}
