package com.quatatra.jti.Horeca.Outlet;

import com.quatatra.jti.Horeca.MainActivity;

public class ProductsActivity extends MainActivity {
}
