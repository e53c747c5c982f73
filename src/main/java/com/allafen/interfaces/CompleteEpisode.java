package com.allafen.interfaces;

/**
 * Told by AudioPlayCompactService when the playing episode completes or pauses.
 */
public interface CompleteEpisode {
    void getCompleteEpisode(String episodeId);

    void getPauseEpisode();
}
