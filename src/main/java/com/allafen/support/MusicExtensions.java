package com.allafen.support;

/**
 * File name endings of the audio files that the player takes.
 */
public enum MusicExtensions {
    MP3(".mp3"), WAV(".wav"), M4A(".m4a"), AAC(".aac"), OGG(".ogg");

    private final String extension;

    MusicExtensions(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
