/*
 * Plain mutable record: every field is private, with a matching getter and setter, and none is
 * derived or checked. A caller sets each value it needs, and the rest stay null, 0 or false. With
 * Gson's default naming, the field names, underscores included, are the stored keys, so renaming a
 * field leaves older stored JSON unable to fill it.
 */
package com.allafen.modal;

import java.io.Serializable;
/**
 * One episode of the feed, filled field by field from the podcast JSON and kept in preferences as Gson JSON.
 */
public class FeedsModal implements Serializable {
    private String audio;
    /**
     * comments_count is a string, not a number, so callers parse it and must allow for null or
     * non-numeric text.
     */
    private String comments_count;
    private String completion_status;
    private String created_at;
    private String date;
    private String description;
    private String episode;
    private String id;
    private String image;
    private String name;
    /**
     * offlinePath and downloaded are separate fields; nothing here keeps them in step, so each is
     * set on its own.
     */
    private String offlinePath;
    private String organization_name;
    private String tagUsers;
    private String tag_users_email;
    /**
     * des and description are independent fields, each with its own accessors.
     */
    private String des;
    private String organization;
    private String organization_id;
    private String podcast_id;
    private String updated_at;
    /**
     * Starts at 0 in a new instance; setPregress enforces no range.
     */
    private int pregress;
    private boolean downloaded;
    /**
     * Defaults to false; like downloaded it is a primitive, so Gson leaves it false when the key
     * is missing.
     */
    private boolean expanded;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getComments_count() {
        return comments_count;
    }

    public void setComments_count(String comments_count) {
        this.comments_count = comments_count;
    }

    public String getCompletion_status() {
        return completion_status;
    }

    public void setCompletion_status(String completion_status) {
        this.completion_status = completion_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    /**
     * The id is a string, so comparing it with another episode's id needs equals, not ==.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfflinePath() {
        return offlinePath;
    }

    public void setOfflinePath(String offlinePath) {
        this.offlinePath = offlinePath;
    }

    public String getOrganization_name() {
        return organization_name;
    }

    public void setOrganization_name(String organization_name) {
        this.organization_name = organization_name;
    }

    public String getTagUsers() {
        return tagUsers;
    }

    public void setTagUsers(String tagUsers) {
        this.tagUsers = tagUsers;
    }

    /**
     * tagUsers and tag_users_email are distinct fields; each getter returns only its own value.
     */
    public String getTag_users_email() {
        return tag_users_email;
    }

    public void setTag_users_email(String tag_users_email) {
        this.tag_users_email = tag_users_email;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    /**
     * podcast_id, organization and organization_id are separate strings, set independently of one
     * another.
     */
    public String getPodcast_id() {
        return podcast_id;
    }

    public void setPodcast_id(String podcast_id) {
        this.podcast_id = podcast_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getPregress() {
        return pregress;
    }

    public void setPregress(int pregress) {
        this.pregress = pregress;
    }

    /**
     * Reports only the stored flag; it checks neither offlinePath nor any file.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
