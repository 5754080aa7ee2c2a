/*
 * Holds one route assigned to a driver: start and end dates kept as text, template and type ids,
 * and two flags set by the caller.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Route {
    public int RouteId;
    public int RouteDriver;
    public String RouteStartingDate;
    public String RouteEndingDate;
    public int RouteTemplate;
    public int RouteType;
    public boolean HasCommonDates;
    public boolean Active;

    /**
     * Unlike District and Governorate, Active comes from the caller rather than being forced to
     * true.
     */
    public Route(int RouteId, int RouteDriver, String RouteStartingDate, String RouteEndingDate, int RouteTemplate,int RouteType,boolean HasCommonDates,boolean Active)
    {
        this.RouteId = RouteId;
        this.RouteDriver = RouteDriver;
        this.RouteStartingDate = RouteStartingDate;
        this.RouteEndingDate = RouteEndingDate;
        this.RouteTemplate = RouteTemplate;
        this.RouteType = RouteType;
        this.HasCommonDates = HasCommonDates;
        this.Active = Active;
    }

    /**
     * Leaves the ints at 0, the dates null and both flags false.
     */
    public Route() { }
}
