/*
 * PlayerController backed by MediaPlayer, holding the current player plus an optional preloaded
 * next player for gapless playback. setDataSource prepares the current track synchronously and
 * drops any next one. setNextDataSource prepares the following track on a second player that
 * shares the audio session, and chains it with setNextMediaPlayer. onCompletion swaps that player
 * in and reports onTrackChanged, or reports onTrackCompleted when nothing is chained. start and
 * fadeOut drive a volume ramp on a daemon Timer, and onError replaces the failed player with a
 * fresh one.
 */
package com.obralix.music.pservices;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.pservices.config.PlayerConfig;
import com.obralix.music.pservices.playback.PlayerController;
import com.obralix.music.utils.MusicUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, PlayerController {
    public static final String TAG = "a";
    /**
     * Preloaded following track; non-null only while gapless is enabled and both its prepare and
     * its chaining succeeded.
     */
    private MediaPlayer nextPlayer;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Timer fadeTimer;
    private TimerTask fadeTask;
    /**
     * Current ramp level, roughly between 0 and 1, written by the timer thread during fades.
     */
    private float volume = 0.0f;
    private PlayerCallback listener;
    private Context context;
    /**
     * True only after the current player prepared successfully; while false, the getters return -1
     * or false instead of calling into the player.
     */
    private boolean prepared = false;

    public AudioPlayer(Context context) {
        this.context = context;
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * @param path The path of the file, or a content:// uri
     */
    @Override
    public boolean setDataSource(final String path) {
        // Cleared first so a failed prepare leaves the player reported as unprepared; a new
        // current track invalidates any chained next track, hence setNextDataSource(null) on
        // success.
        prepared = false;
        prepared = prepareSource(mediaPlayer, path);
        if (prepared) {
            setNextDataSource(null);
        }
        return prepared;
    }

    private boolean prepareSource(final MediaPlayer player, final String path) {
        if (context == null) {
            return false;
        }

        try {
            // reset returns a reused player to the idle state, which setDataSource requires.
            player.reset();
            player.setOnPreparedListener(null);
            if (path.startsWith("content://")) {
                player.setDataSource(context, Uri.parse(path));

            } else {
                player.setDataSource(path);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks the calling thread until the source is ready; any exception here
            // turns into a false result.
            player.prepare();
        } catch (Exception e) {
            return false;
        }

        // Listeners are attached only after a successful prepare, so a source that failed never
        // reports completion or errors to this object.
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        // Announcing the session lets audio effect apps attach to it; for a next player this still
        // uses the current player's session id, which setNextDataSource also gave that player.
        final Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);
        return true;
    }

    @Override
    public void setNextDataSource(final String path) {
        if (context == null) {
            return;
        }
        // Any existing chain is cut before the old next player is released, so the current player
        // never points at a released instance.
        try {
            //noinspection ConstantConditions
            mediaPlayer.setNextMediaPlayer(null);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Next media player is current one, continuing");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Media player not initialized!");
            return;
        }
        if (nextPlayer != null) {
            nextPlayer.release();
            nextPlayer = null;
        }
        // A null path only clears the chain, which setDataSource relies on.
        if (path == null) {
            return;
        }
        // With gapless turned off no next player is kept, and the track end falls through to
        // onTrackCompleted.
        if (PlayerConfig.getInstance(context).isGaplessEnabled()) {
            nextPlayer = new MediaPlayer();
            nextPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            // Sharing the session id keeps attached audio effects in place across the handover.
            nextPlayer.setAudioSessionId(getAudioSessionId());
            if (prepareSource(nextPlayer, path)) {
                try {
                    mediaPlayer.setNextMediaPlayer(nextPlayer);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    Log.e(TAG, "setNextDataSource: setNextMediaPlayer()", e);
                    // On any failure the next player is released, so onCompletion takes the plain
                    // completion branch.
                    if (nextPlayer != null) {
                        nextPlayer.release();
                        nextPlayer = null;
                    }
                }
            } else {
                if (nextPlayer != null) {
                    nextPlayer.release();
                    nextPlayer = null;
                }
            }
        }
    }

    @Override
    public void setCallback(final PlayerCallback callback) {
        listener = callback;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean start() {
        try {
            mediaPlayer.start();
            // The fade starts only after start succeeded; if start throws, no fade runs.
            fadeIn();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void resetPlayer() {
        mediaPlayer.reset();
        prepared = false;
    }

    @Override
    public void release() {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer.purge();
        }
        resetPlayer();
        mediaPlayer.release();
        if (nextPlayer != null) {
            nextPlayer.release();
        }
    }

    @Override
    public boolean pause() {
        try {
            mediaPlayer.pause();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        // Checks prepared first so an idle or reset player is never queried.
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        if (!prepared) {
            return -1;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int getPosition() {
        if (!prepared) {
            return -1;
        }
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int seekTo(int whereto) {
        try {
            mediaPlayer.seekTo(whereto);
            // Returns the requested position, not the one the player actually reached.
            return whereto;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public boolean setVolume(float vol) {
        try {
            mediaPlayer.setVolume(vol, vol);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public void fadeIn() {
        // Fades only when the preference is on and the track is longer than 10000 ms; a step of
        // 1/50 every 100 ms after a 100 ms delay gives 50 ticks, about 5 seconds from silence to
        // full volume.
        if (AppPreferences.isOnOffFadeVolume(context) && mediaPlayer.getDuration() > 10000) {
            volume = 0.0f;
            // Any running fade is cancelled first so two ramps never write the volume at once.
            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }
            // A daemon timer thread does not keep the process alive on its own.
            fadeTimer = new Timer(true);
            final float step = 1.0f / 50;
            if (fadeTask != null) {
                fadeTask.cancel();
            }
            fadeTask = new TimerTask() {
                @Override
                public void run() {
                    increaseVolume(step);
                    Log.i("AAAAAAAAAA", "VOLUMN: " + volume);
                    // Each tick applies the current level and then adds the step, so the applied
                    // volume lags one step behind the counter; the timer stops once the counter
                    // reaches 1.
                    if (volume >= 1.0f) {
                        fadeTimer.cancel();
                        fadeTimer.purge();
                        fadeTask.cancel();
                    }
                }
            };

            fadeTimer.schedule(fadeTask, 100, 100);
        }
    }

    @Override
    public void fadeOut() {
        if (AppPreferences.isOnOffFadeVolume(context) && mediaPlayer.getDuration() > 10000) {
            volume = 1.0f;
            final float step = 1.0f / 50;
            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }
            fadeTimer = new Timer(true);
            if (fadeTask != null) {
                fadeTask.cancel();
            }

            // Each tick applies the level and then lowers it by 0.02 every 100 ms, so the ramp
            // down from 1 takes about 5 seconds.
            fadeTask = new TimerTask() {
                @Override
                public void run() {
                    decreaseVolume(step);
                    if (volume <= 0.0f) {
                        fadeTimer.cancel();
                        fadeTimer.purge();
                        fadeTask.cancel();
                        // At the end the player is paused and full volume is restored, so the
                        // next track is not left silent.
                        pause();
                        volume = 1.0f;
                        mediaPlayer.setVolume(volume, volume);
                    }
                }
            };

            fadeTimer.schedule(fadeTask, 100, 100);
        }
    }

    /**
     * If the player is in the wrong state the exception is printed, and the level stays unchanged
     * for that tick.
     */
    private void increaseVolume(float amount) {
        try {
            mediaPlayer.setVolume(volume, volume);
            volume += amount;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void decreaseVolume(float amount) {
        try {
            mediaPlayer.setVolume(volume, volume);
            volume -= amount;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // An error on the preloaded next player only drops the chain; the current track plays on.
        if (mp == nextPlayer && mp != mediaPlayer) {
            setNextDataSource(null);
            return true;
        }
        // The failed player is released and replaced with a fresh idle one, so later calls act on
        // a usable object; the next setDataSource must prepare it before playback.
        prepared = false;
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        if (context != null) {
            MusicUtils.showToast(context, R.string.unplayable_file);
        }
        // Returning false tells MediaPlayer the error was not handled, which by its contract leads
        // to the completion listener being called.
        return false;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // With a chained next player, MediaPlayer has already begun playing it when the current
        // one completes, so this swaps it in and releases the finished one; completion from any
        // other player, or with nothing chained, is reported as the end of the track.
        if (mp == mediaPlayer && nextPlayer != null) {
            prepared = false;
            mediaPlayer.release();
            mediaPlayer = nextPlayer;
            prepared = true;
            nextPlayer = null;
            if (listener != null) {
                this.listener.onTrackChanged();
            }
        } else {
            if (listener != null) {
                listener.onTrackCompleted();
            }
        }
    }
}
