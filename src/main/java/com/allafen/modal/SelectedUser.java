/*
 * A serializable bean for one entry of a selection list, holding an email, a user_id and a seleced
 * flag, each read and written through its own getter and setter.
 */
package com.allafen.modal;

import java.io.Serializable;
/**
 * One recipient in a selection list.
 */
public class SelectedUser implements Serializable {
    private String email;
    private String user_id;
    /**
     * A boolean field, so seleced starts false until setSeleced is called.
     */
    private boolean seleced;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean getSeleced() {
        return seleced;
    }

    public void setSeleced(boolean seleced) {
        this.seleced = seleced;
    }
}
