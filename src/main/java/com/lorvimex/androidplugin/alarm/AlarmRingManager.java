package com.lorvimex.androidplugin.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Lazy singleton, so stop can reach the Ringtone that play started; getInstance does no locking.
 */
public class AlarmRingManager
{

    private static AlarmRingManager instance;

    /**
     * The AudioManager is fetched once, then reused on later calls; the Ringtone until stop.
     */
    private AudioManager audioManager;
    private Ringtone ringtone;

    public static AlarmRingManager getInstance()
    {
        if (instance == null)
        {
            instance = new AlarmRingManager();
        }
        return instance;
    }

    public void play(Context context)
    {
        if (this.audioManager == null)
        {
            this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        int volumeMax = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int volumeCurrent = this.audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Example: current 3 of max 7 gives about 0.43, so the ring stream is raised to 7. A max
        // of 0 gives NaN or infinity, and the raise is skipped.
        float volumeRatio = (float) volumeCurrent / volumeMax;

        if(volumeRatio < 0.5) this.audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeMax, AudioManager.FLAG_ALLOW_RINGER_MODES + AudioManager.FLAG_PLAY_SOUND);

        // Falls back to the notification sound when no default alarm sound is set.
        Uri uriRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (uriRingtone == null)
        {
            uriRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // Only the first call since the last stop builds the ringtone, so until then later calls
        // keep that first URI.
        if (this.ringtone == null)
        {
            this.ringtone = RingtoneManager.getRingtone(context, uriRingtone);
        }

        this.ringtone.play();

    }

    /**
     * Does nothing if play was never called. The stopped ringtone is dropped, so the next play
     * builds a fresh one instead of reusing one whose player is released and which holds the
     * service that played it.
     */
    public void stop()
    {
        if (this.ringtone != null)
        {
            this.ringtone.stop();
            this.ringtone = null;
        }
    }
}
