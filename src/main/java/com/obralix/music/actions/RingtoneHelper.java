/*
 * Sets a song as the device ringtone through MusicUtils, asking for the write-settings permission
 * first when it is missing. The waiting song is parked in a static field, and
 * handleActivityResult, called with request code 10, takes it back and retries once, or shows a
 * denial toast.
 */
package com.obralix.music.actions;

import android.content.Context;
import android.content.Intent;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.utils.MusicUtils;

public class RingtoneHelper {

    private final Context context;
    /**
     * Shared by every helper, so the screen that receives the permission result retries the song
     * chosen from any list.
     */
    private static Song pendingSong;

    public RingtoneHelper(Context context) {
        this.context = context;
    }

    public void setAsRingtone(Song song) {
        if (!MusicUtils.canWriteSettings(context)) {
            pendingSong = song;
            MusicUtils.requestWriteSettings(context);
            return;
        }
        MusicUtils.setAsRingtone(context, song);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            Song song = pendingSong;
            // Cleared before the retry so a repeated result cannot apply the same song twice.
            pendingSong = null;
            if (MusicUtils.canWriteSettings(context)) {
                if (song != null) setAsRingtone(song);
            } else {
                MusicUtils.showToast(context, R.string.lbl_alert_write_settings_has_been_denied);
            }
        }
    }
}
