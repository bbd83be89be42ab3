package com.obralix.music.actions;

import android.content.Context;
import android.content.Intent;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.utils.MusicUtils;

/**
 * Sets a song as ringtone, asking for the write-settings permission first when it is needed.
 */
public class RingtoneHelper {

    private final Context context;
    private Song pendingSong;

    public RingtoneHelper(Context context) {
        this.context = context;
    }

    public void setAsRingtone(Song song) {
        if (!MusicUtils.canWriteSettings(context)) {
            // The song is kept so handleActivityResult can retry it after the permission screen
            // returns.
            pendingSong = song;
            MusicUtils.requestWriteSettings(context);
            return;
        }
        MusicUtils.setAsRingtone(context, song);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is taken to be the write-settings request. Results with any other code
        // are ignored.
        if (requestCode == 10) {
            if (MusicUtils.canWriteSettings(context)) {
                // pendingSong is not cleared here, so a later result with code 10 sets the same
                // song again.
                if (pendingSong != null) setAsRingtone(pendingSong);
            } else {
                MusicUtils.showToast(context, R.string.lbl_alert_write_settings_has_been_denied);
            }
        }
    }
}
