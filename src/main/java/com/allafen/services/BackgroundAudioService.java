package com.allafen.services;

/**
 * Named only by an unused field of MyMusicPlayerActivity, which plays through
 * AudioPlayCompactService; nothing creates it.
 */
public class BackgroundAudioService {
}
