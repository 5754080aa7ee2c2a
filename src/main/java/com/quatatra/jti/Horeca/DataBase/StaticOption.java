/*
 * Holds one option as a mutable trio of public fields: an int id, a name and a string value, set
 * by the constructor.
 */
package com.quatatra.jti.Horeca.DataBase;

public class StaticOption {

    public int OptionId;
    public String OptionName;
    public String OptionValue;

    public StaticOption(int OptionId, String OptionName, String OptionValue) {
        this.OptionId = OptionId;
        this.OptionName = OptionName;
        this.OptionValue = OptionValue;
    }
}
