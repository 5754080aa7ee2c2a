/*
 * Pairs an integer deliverable id with its name, both set by the constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Deliverable {
    public int DeliverableId;
    public String DeliverableName;

    public Deliverable(int DeliverableId, String DeliverableName)
    {
        this.DeliverableId = DeliverableId;
        this.DeliverableName = DeliverableName;
    }
}
