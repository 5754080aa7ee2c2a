/*
 * Holds one visual: an int id, a name and a description, public and set by the constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Visual {

    public int VisualId;
    public String VisualName;
    public String VisualDescription;

    public Visual(int VisualId, String VisualName, String VisualDescription) {
        this.VisualId = VisualId;
        this.VisualName = VisualName;
        this.VisualDescription = VisualDescription;
    }
}
