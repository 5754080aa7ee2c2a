/*
 * Holds a newly entered contractor in which every field is a String, including the id, which here
 * is text rather than an integer as in the other id fields.
 */
package com.quatatra.jti.Horeca.DataBase;

public class NewContractor {
    public String NewContractorId;
    public String NewContractorName;
    public String NewContractorPhone;
    public String NewContractorCompany;
    public String NewContractorAddress;
    /**
     * The five string arguments run id, name, phone, company, address, so any swap compiles and
     * goes unnoticed.
     */
    public NewContractor(String NewContractorId,String NewContractorName,String NewContractorPhone,String NewContractorCompany,String NewContractorAddress)
    {
        this.NewContractorId = NewContractorId;
        this.NewContractorName = NewContractorName;
        this.NewContractorPhone = NewContractorPhone;
        this.NewContractorCompany = NewContractorCompany;
        this.NewContractorAddress = NewContractorAddress;
    }
}
