/*
 * Holds one stock image record, with exactly the same fields and constructor argument order as
 * Image.
 */
package com.quatatra.jti.Horeca.DataBase;

import java.util.Date;

public class ImageStock {
    public String ImageId;
    public String ImageComment;
    public int ImageOutlet;
    public String ImagePath;
    public int ImageDriver;
    public Date ImageDate;

    /**
     * Copies each argument into its like-named field and keeps the Date by reference.
     */
    public ImageStock(String ImageId,String ImageComment, int ImageOutlet, String ImagePath,int ImageDriver,Date ImageDate)
    {
        this.ImageId = ImageId;
        this.ImageComment = ImageComment;
        this.ImageOutlet = ImageOutlet;
        this.ImagePath = ImagePath;
        this.ImageDriver = ImageDriver;
        this.ImageDate = ImageDate;
    }
}
