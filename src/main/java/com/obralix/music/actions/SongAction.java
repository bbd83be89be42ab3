/*
 * Wraps a delete, rename or tag-edit request with untyped arguments and runs it against a context
 * in execute. A Song first argument is handled by MusicPlayer or a TagEditTask; any other item
 * goes to PopupActionHandler, and tag edits on non-songs do nothing.
 */
package com.obralix.music.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.tageditor.TagEditTask;
import com.obralix.music.ui.tageditor.TagEditorDialog;
import com.obralix.music.utils.MusicUtils;

import java.util.Collections;
import java.util.Map;

public class SongAction {

    public enum ActionType {
        DELETE, RENAME, EDITAG;
    }

    public ActionType action;
    public Object[] args;


    /**
     * Expected args: DELETE takes the item; RENAME takes the item then two strings for a song or
     * one for other items; EDITAG takes the song and a Map of tags. Empty args throws
     * ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
     */
    public SongAction(ActionType action, Object... args) {
        this.action = action;
        this.args = args;
    }

    public void execute(final Context context) {
        switch (action) {
            case DELETE:
                if (args[0] instanceof Song) {
                    MusicPlayer.deleteSong(context, (Song) args[0]);
                } else {
                    new PopupActionHandler(context).deleteItem(args[0]);
                }
                break;

            case RENAME:
                if (args[0] instanceof Song) {
                    MusicPlayer.renameSong(context, (Song) args[0], (String) args[1], (String) args[2]);
                } else {
                    new PopupActionHandler(context).renameItem(args[0], (String) args[1]);
                }
                break;

            case EDITAG:
                if (args[0] instanceof Song) {
                    final Song song = (Song) args[0];
                    Map updatedTags = (Map) args[1];

                    TagEditTask tagEditTask = new TagEditTask(context, new TagEditorDialog.TagWriteListener() {
                        @Override
                        public void onTagsSaved() {
                            MusicUtils.showToast(context, R.string.edit_tag_success);
                        }

                        @Override
                        public void onTagsFailed() {
                            // Posting to the main looper lets the failure toast show even when
                            // this callback runs on a thread without a looper.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MusicUtils.showToast(context, R.string.edit_tag_fail);
                                }
                            });
                        }
                    });

                    // The request lists one path, song.getData(), and passes null as its last
                    // argument.
                    TagEditTask.TagEditRequest tagEditRequest = new TagEditTask.TagEditRequest(
                            song, Collections.singletonList(song.getData()), updatedTags, null);

                    tagEditTask.execute(tagEditRequest);
                }
                break;
        }
    }

}
