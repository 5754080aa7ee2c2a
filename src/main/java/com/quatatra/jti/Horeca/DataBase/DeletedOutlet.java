/*
 * Records a deleted outlet by its integer id, together with the integer id of the driver and the
 * java.util.Date of the deletion.
 */
package com.quatatra.jti.Horeca.DataBase;

import java.util.Date;

public class DeletedOutlet {
    public int DeletedOutletId;
    public int DeletedOutletDriver;
    public Date DeletedOutletDate;


    /**
     * The Date is stored by reference and is not copied.
     */
    public DeletedOutlet(int DeletedOutletId,int DeletedOutletDriver,Date DeletedOutletDate)
    {
        this.DeletedOutletId = DeletedOutletId;
        this.DeletedOutletDriver = DeletedOutletDriver;
        this.DeletedOutletDate = DeletedOutletDate;
    }
}
