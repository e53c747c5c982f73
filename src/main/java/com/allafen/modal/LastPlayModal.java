/*
 * Pairs an episode id with an int position and a completed flag. Setters store values unchecked,
 * and a new instance holds null, 0 and false.
 */
package com.allafen.modal;

import java.io.Serializable;
/**
 * The position where one episode was left, kept in preferences as Gson JSON.
 */
public class LastPlayModal implements Serializable {
    private String id;
    private int lastPosition;
    private boolean completed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public boolean getCompleted() {
        return completed;
    }

    /**
     * Setting completed leaves lastPosition as it was; the two values are independent.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
