package com.quatatra.jti.Horeca;

public class RouteActivity extends MainActivity {
}
