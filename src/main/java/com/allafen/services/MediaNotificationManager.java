package com.allafen.services;

import android.app.Service;
import android.os.RemoteException;

/**
 * Starts and stops the playback notification of AudioPlayCompactService. The service builds and
 * posts the notification itself; stopping takes it out of the foreground and removes it.
 */
public class MediaNotificationManager {
    private final Service mService;

    public MediaNotificationManager(Service service) throws RemoteException {
        mService = service;
    }

    public void startNotification() {
    }

    public void stopNotification() {
        mService.stopForeground(true);
    }
}
