/*
 * Records one delivery: a string id, the integer deliverable and outlet ids, the visit id kept as
 * a String and the amount delivered.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Delivery {
    public String DeliveryId;
    public int DeliveryDeliverable;
    public int DeliveryOutlet;
    public String DeliveryVisit;
    public int DeliveryAmount;

    /**
     * The visit argument is a String while the deliverable and outlet are ints, so ids of mixed
     * types are passed in this fixed order.
     */
    public Delivery(String DeliveryId,int DeliveryDeliverable,int DeliveryOutlet,String DeliveryVisit,int DeliveryAmount)
    {
        this.DeliveryId = DeliveryId;
        this.DeliveryDeliverable = DeliveryDeliverable;
        this.DeliveryOutlet = DeliveryOutlet;
        this.DeliveryVisit = DeliveryVisit;
        this.DeliveryAmount = DeliveryAmount;
    }
}
