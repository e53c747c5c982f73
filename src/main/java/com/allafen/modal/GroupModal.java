/*
 * Mutable holder of one group's values, where each field has a getter and setter that store and
 * return it unchanged. A new instance has null strings, zero counts and selected set to false.
 */
package com.allafen.modal;

import java.io.Serializable;
/**
 * One organisation group, filled field by field from the group JSON.
 */
public class GroupModal implements Serializable {
    private String groupID;
    private String groupName;
    private String groupImage;
    /**
     * The subscription state is a string, so callers compare its text and must allow for null.
     */
    private String is_subscribe;
    private String userID;
    /**
     * The three counts are independent ints; nothing here keeps played or completed at or below
     * total_episodes.
     */
    private int played_count;
    private int completed_count;
    private int total_episodes;
    private boolean selected;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public String getIs_subscribe() {
        return is_subscribe;
    }

    public void setIs_subscribe(String is_subscribe) {
        this.is_subscribe = is_subscribe;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getPlayed_count() {
        return played_count;
    }

    public void setPlayed_count(int played_count) {
        this.played_count = played_count;
    }

    public int getCompleted_count() {
        return completed_count;
    }

    public void setCompleted_count(int completed_count) {
        this.completed_count = completed_count;
    }

    /**
     * A new or unfilled group reports 0 here, so any ratio against it needs a zero check.
     */
    public int getTotal_episodes() {
        return total_episodes;
    }

    public void setTotal_episodes(int total_episodes) {
        this.total_episodes = total_episodes;
    }

    /**
     * selected defaults to false and is read with getSelected, not isSelected.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
