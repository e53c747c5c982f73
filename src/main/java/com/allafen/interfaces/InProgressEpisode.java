package com.allafen.interfaces;

/**
 * Told by AudioPlayCompactService when the playing episode's progress is to be saved.
 */
public interface InProgressEpisode {
    void getInProgressEpisode();
}
