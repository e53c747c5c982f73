package com.allafen.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The earlier background player; MyMusicPlayerActivity keeps a field of this type but plays
 * through AudioPlayCompactService.
 */
public class BackgroundAudioService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
