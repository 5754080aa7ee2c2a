package com.quatatra.jti.Horeca.Outlet;

import com.quatatra.jti.Horeca.MainActivity;

public class OutletActivity extends MainActivity {
    public static int OutletId;
    public static String OutletName;
    public static String VisitId;
    public static int RouteId;
    public static String OutletComment;
}
