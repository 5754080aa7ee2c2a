/*
 * Pairs an integer id with a name; the constructor stores both unchanged.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Class {
    public int ClassId;
    public String ClassName;

    public Class(int ClassId,String ClassName)
    {
        this.ClassId = ClassId;
        this.ClassName = ClassName;
    }
}
