/*
 * Pairs a route's integer id with its end date kept as text.
 */
package com.quatatra.jti.Horeca.DataBase;

public class RouteWorking {
    public int RouteId;
    public String RouteEndingDate;
    public RouteWorking(int RouteId,String RouteEndingDate)
    {
        this.RouteId = RouteId;
        this.RouteEndingDate = RouteEndingDate;
    }

}
