/*
 * Holds one image record: a string id, a comment, an integer outlet id, a path, an integer driver
 * id and a java.util.Date.
 */
package com.quatatra.jti.Horeca.DataBase;

import java.util.Date;

public class Image {
    public String ImageId;
    public String ImageComment;
    public int ImageOutlet;
    public String ImagePath;
    public int ImageDriver;
    public Date ImageDate;

    /**
     * Stores the path and the Date by reference and does not check whether the path exists.
     */
    public Image(String ImageId,String ImageComment, int ImageOutlet, String ImagePath,int ImageDriver,Date ImageDate)
    {
        this.ImageId = ImageId;
        this.ImageComment = ImageComment;
        this.ImageOutlet = ImageOutlet;
        this.ImagePath = ImagePath;
        this.ImageDriver = ImageDriver;
        this.ImageDate = ImageDate;
    }
}
