/*
 * Holds one row of a visit template: outlet, route and sequence ints, a string day-of-week, int
 * week and day values, and a string sub-route. The constructor copies all eight arguments in order
 * into public fields.
 */
package com.quatatra.jti.Horeca.DataBase;

public class VisitTemplate {

    public int VisitTemplateId;
    public int VisitTemplateOutlet;
    public int VisitTemplateRoute;
    public int VisitTemplateSequence;
    /**
     * The day of week is a string, while week and day are separate ints. The field
     * VisittemplateWeek has a lowercase t, and code that reads it must use that spelling.
     */
    public String VisitTemplateDayofWeek;
    public int VisittemplateWeek;
    public int VisitTemplateDay;
    public String VisitTemplateSubRoute;

    public VisitTemplate(int VisitTemplateId, int VisitTemplateOutlet, int VisitTemplateRoute,
                         int VisitTemplateSequence, String VisitTemplateDayofWeek, int VisittemplateWeek,
                         int VisitTemplateDay, String VisitTemplateSubRoute) {
        this.VisitTemplateId = VisitTemplateId;
        this.VisitTemplateOutlet = VisitTemplateOutlet;
        this.VisitTemplateRoute = VisitTemplateRoute;
        this.VisitTemplateSequence = VisitTemplateSequence;
        this.VisitTemplateDayofWeek = VisitTemplateDayofWeek;
        this.VisittemplateWeek = VisittemplateWeek;
        this.VisitTemplateDay = VisitTemplateDay;
        this.VisitTemplateSubRoute = VisitTemplateSubRoute;

    }
}
