/*
 * Holds one comment as Gson reads it, with its nested audio and replies. Everything is read-only
 * except the two playback flags, which have setters.
 */
package com.allafen.modal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One listener comment of an episode (Gson, podcast_listener_comment[]); play and playing are
 * local playback flags of its audio.
 */
public class CommentData implements Serializable {
    /**
     * Fields without SerializedName, such as id, comment and email, take JSON keys of their own
     * name; an absent key leaves the field null.
     */
    private Long id;
    private String comment;
    private String email;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("time_stamp")
    private String timeStamp;
    @SerializedName("audio_comment")
    private AudioComment audio_comment;
    @SerializedName("comment_replies")
    private List<ReplyToComment> commentReplies;
    /**
     * The class keeps a no-argument constructor, so Gson runs these initializers and both flags
     * start false when the JSON carries no such key.
     */
    private Boolean play = false;
    private Boolean playing = false;

    public static class AudioComment implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public Long getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public AudioComment getAudio_comment() {
        return audio_comment;
    }

    public List<ReplyToComment> getCommentReplies() {
        return commentReplies;
    }

    public Boolean getPlay() {
        return play;
    }

    public void setPlay(Boolean play) {
        this.play = play;
    }

    public Boolean getPlaying() {
        return playing;
    }

    public void setPlaying(Boolean playing) {
        this.playing = playing;
    }
}
