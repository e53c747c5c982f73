package com.allafen.services;

import android.os.RemoteException;

/**
 * Starts and stops the playback notification of AudioPlayCompactService. Starting posts the
 * service's own notification (loading until the episode is buffered; the service updates it on
 * every state change); stopping takes the service out of the foreground and removes it.
 */
public class MediaNotificationManager {
    private final AudioPlayCompactService mService;

    public MediaNotificationManager(AudioPlayCompactService service) throws RemoteException {
        mService = service;
    }

    public void startNotification() {
        mService.customStatusBarNotification();
    }

    public void stopNotification() {
        mService.stopForeground(true);
    }
}
