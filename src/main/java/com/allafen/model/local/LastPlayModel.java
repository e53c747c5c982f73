/*
 * Serializable record of one episode's saved playback position and completed flag; the playback
 * service reads the position to resume, and the history helper sets the flag near the end.
 */
package com.allafen.model.local;

import java.io.Serializable;

public class LastPlayModel implements Serializable {

    public String id;

    public String podcast_id;

    public long currentPosition;

    /**
     * Starts false and is set through the history helper once playback is found near the end.
     */
    public boolean isCompleted = false;

    public String getId() {
        return id;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }
}
