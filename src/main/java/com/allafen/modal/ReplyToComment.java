/*
 * Gson fills id, comment and email from keys of the same names, and createdAt from created_at.
 * Unlike CommentData, this class also has setters, and its id is an Integer, not a Long.
 */
package com.allafen.modal;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;
/**
 * One reply of a comment (Gson, comment_replies[]).
 */
public class ReplyToComment implements Serializable {
    /**
     * Boxed, so a reply without an id stays null, and unboxing it to int would throw.
     */
    private Integer id;
    private String comment;
    private String email;
    @SerializedName("created_at")
    private String createdAt;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
