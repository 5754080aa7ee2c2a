/*
 * Holds one comment record: a string id, an integer driver id, a java.util.Date and the comment
 * text.
 */
package com.quatatra.jti.Horeca.DataBase;

import java.util.Date;

public class Comment {
    public String CommentId;
    public int CommentDriver;
    public Date CommentDate;
    public String CommentDescription;


    /**
     * The Date reference is stored as passed, so later changes made to that Date object show
     * through CommentDate.
     */
    public Comment(String CommentId, int CommentDriver, Date CommentDate, String CommentDescription)
    {
        this.CommentId = CommentId;
        this.CommentDriver = CommentDriver;
        this.CommentDate = CommentDate;
        this.CommentDescription = CommentDescription;
    }
}
