package com.allafen.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.allafen.Utility.Preferences;

/**
 * The media button receiver of AudioPlayCompactService's session: a play, pause or play/pause key
 * that reaches the app while the session is not active is handed to that service as its own play
 * or pause action.
 */
public class RemoteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = AudioPlayCompactService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = AudioPlayCompactService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = Preferences.isPlay ? AudioPlayCompactService.ACTION_PAUSE : AudioPlayCompactService.ACTION_PLAY;
                break;
            default:
                return;
        }
        context.startService(new Intent(context, AudioPlayCompactService.class).setAction(action));
    }
}
