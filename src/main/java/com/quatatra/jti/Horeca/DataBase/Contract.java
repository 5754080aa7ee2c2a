/*
 * Holds one contract as public fields: its integer id, the integer id of its outlet, an end date
 * kept as text and two boolean flags.
 */
package com.quatatra.jti.Horeca.DataBase;

public class Contract {
    public int ContractId;
    public int ContractOutlet;
    /**
     * The end date is held as a String and is never parsed here, so its format is whatever the
     * caller supplies.
     */
    public String ContractEndDate;
    public boolean ContractExeclusivity;
    public boolean ContractExist;


    public Contract(int ContractId, int ContractOutlet, String ContractEndDate, boolean ContractExeclusivity, boolean ContractExist)
    {
        this.ContractId = ContractId;
        this.ContractOutlet = ContractOutlet;
        this.ContractEndDate = ContractEndDate;
        this.ContractExeclusivity = ContractExeclusivity;
        this.ContractExist = ContractExist;
    }

}
