/*
 * Turns a list of strings into a string array in the same order.
 */
package com.quatatra.jti.Horeca.Handler;

import java.util.ArrayList;

public class Zutil {

    public static String[] GetStringArray(ArrayList<String> list) {
        return list.toArray(new String[0]);
    }
}
