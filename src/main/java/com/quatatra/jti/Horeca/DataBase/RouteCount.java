/*
 * Wraps a single integer route count.
 */
package com.quatatra.jti.Horeca.DataBase;

public class RouteCount {
    public int Routecount;
    public RouteCount(int Routecount)
    {
        this.Routecount = Routecount;
    }
}
