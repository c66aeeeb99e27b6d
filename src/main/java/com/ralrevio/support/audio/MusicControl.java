/*
 * Imitates one press of a media button by dispatching a key-down event and then a key-up event
 * through AudioManager. Whichever session currently handles media keys then toggles play/pause or
 * skips to the next track. Both senders follow the same steps and return true once both events are
 * dispatched.
 */
package com.ralrevio.support.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

public class MusicControl {

    static final String TAG = "MusicControl";

    public static boolean sendPlayPause(@NonNull Context context) {
        if (!isMusicControlSupported()) {
            Log.e(TAG, "sendPlayPause not available on SDK 18 or below");
            return false;
        }

        Log.i(TAG, "sendPlayPause");

        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Timestamps start one millisecond in the past so that the up event at eventtime + 1 is no
        // later than the current uptime. For example, an uptime of 5000 gives a down event at 4999
        // and an up event at 5000.
        long eventtime = SystemClock.uptimeMillis() - 1;
        {
            // The last argument is a repeat count of 0, which marks a single press rather than a
            // held key.
            KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
            manager.dispatchMediaKeyEvent(downEvent);
        }

        {
            long upEventtime = eventtime + 1;
            KeyEvent upEvent = new KeyEvent(upEventtime, upEventtime, KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
            // Without the matching up event the receiver could treat the key as still held down.
            manager.dispatchMediaKeyEvent(upEvent);
        }

        return true;
    }

    public static boolean sendSkip(@NonNull Context context) {
        if (!isMusicControlSupported()) {
            Log.e(TAG, "sendSkip not available on SDK 18 or below");
            return false;
        }

        Log.i(TAG, "sendSkip");

        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        long eventtime = SystemClock.uptimeMillis() - 1;
        {
            KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
            manager.dispatchMediaKeyEvent(downEvent);
        }

        {
            long upEventtime = eventtime + 1;
            KeyEvent upEvent = new KeyEvent(upEventtime, upEventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
            manager.dispatchMediaKeyEvent(upEvent);
        }

        return true;
    }

    /**
     * Returns true unconditionally, so both senders always go on to dispatch their events.
     */
    public static boolean isMusicControlSupported() {
        return true;
    }

}
