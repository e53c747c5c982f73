package com.allafen.services;

import androidx.media.session.MediaButtonReceiver;

/**
 * Receives the media button intents of AudioPlayCompactService's media session.
 */
public class RemoteReceiver extends MediaButtonReceiver {
}
