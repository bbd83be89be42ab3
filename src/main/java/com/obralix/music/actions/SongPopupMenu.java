/*
 * Shows a song's options menu in a PopupWindow next to a tapped view and carries out the chosen
 * action. showSongMenu inflates the menu, places it with showPopupAtAnchor, themes each row and
 * attaches click handlers. Each handler dismisses the popup and then calls MusicPlayer,
 * RingtoneHelper, SendAnywhereManager, the editor or playlist activities, or this class's dialogs.
 * The anchor view's tag, read as a long, decides whether the playlist row adds or removes and
 * whether delete is offered. The properties dialog is static, and the tag editor needs the
 * FragmentManager given to the constructor. When a document permission is needed, delete stores a
 * pending action and requests that permission instead of deleting.
 */
package com.obralix.music.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.editor.AudioEditHelper;
import com.obralix.music.ui.editor.RingtoneEditActivity;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.obralix.music.ui.tageditor.DialogEditTagSong;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds one popup at a time: popupWindow is replaced on each showSongMenu call, and every click
 * handler dismisses whatever popup that field holds when it runs.
 */
public class SongPopupMenu {
    /**
     * Cast to Activity for popup placement; it is also checked against MainActivity for the editor
     * request code and against BaseActivity for the pending delete.
     */
    private final Context context;

    private PopupWindow popupWindow;
    private String pendingTitle = "";

    private SendAnywhereManager sendAnywhereManager;
    private final RingtoneHelper ringtoneSetter;

    /**
     * Used only by editSongTags to show the tag editor dialog.
     */
    private FragmentManager fragmentManager;

    /**
     * Creates the ringtone and SendAnywhere helpers once with the same context, so every menu
     * shown by this instance reuses them.
     */
    public SongPopupMenu(Context context, FragmentManager fragmentManager) {
        this.context = context;
        ringtoneSetter = new RingtoneHelper(context);

        sendAnywhereManager = new SendAnywhereManager(context);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Positions the popup so its arrow points at the anchor: below the anchor when there is too
     * little room above it, otherwise above it. Outside touches close the popup, and being
     * focusable lets it take key events.
     */
    private void showPopupAtAnchor(View viewAnchor, View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // make the popup not touch modal
        MusicUtils.setPopupTouchModal(popupWindow, false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        ImageView topArrow = (ImageView) contentView.findViewById(R.id.pw_song_arrow_up);
        ImageView bottomArrow = (ImageView) contentView.findViewById(R.id.pw_song_arrow_down);

        int[] anchorViewLocation = new int[2];
        viewAnchor.getLocationOnScreen(anchorViewLocation);
        // Builds the anchor's screen rectangle from its on-screen position and size.
        Rect anchorRect = new Rect();
        anchorRect.left = anchorViewLocation[0];
        anchorRect.top = anchorViewLocation[1];
        anchorRect.right = anchorRect.left + viewAnchor.getWidth();
        anchorRect.bottom = anchorRect.top + viewAnchor.getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Six rows' worth of height is the room needed above the anchor; for example, a 48 px row
        // dimension gives 288 px.
        int popupThreshold = 6 * (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item);
        int dp_arrow = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // An anchor whose top lies less than the threshold plus its own height from the screen top
        // opens the popup downward. With a threshold of 288 and a height of 100, a top of 300 is
        // under 388, so the popup goes below.
        if (anchorRect.top < popupThreshold + viewAnchor.getHeight()) {
            bottomArrow.setVisibility(View.GONE);
            topArrow.setVisibility(View.VISIBLE);

            // With RIGHT|TOP gravity, x is measured from the screen's right edge and y from the
            // top. Using the anchor's bottom minus the arrow size lets the up arrow overlap the
            // anchor's lower edge.
            popupWindow.showAtLocation(viewAnchor, Gravity.RIGHT | Gravity.TOP,
                    viewAnchor.getWidth() / 2,
                    anchorRect.bottom - dp_arrow);
        } else {
            bottomArrow.setVisibility(View.VISIBLE);
            topArrow.setVisibility(View.GONE);

            // With BOTTOM gravity, y is measured up from the screen's bottom, so heightPixels
            // minus the anchor top lines the popup's bottom up with the anchor's top. Subtracting
            // the arrow size lowers it so the arrow overlaps the anchor, e.g. 1920 - 1500 - 20 =
            // 400.
            popupWindow.showAtLocation(viewAnchor, Gravity.RIGHT | Gravity.BOTTOM,
                    viewAnchor.getWidth() / 2,
                    displayMetrics.heightPixels - anchorRect.top - dp_arrow);
        }
    }

    /**
     * Shows the menu for song, which sits at position in songs; play starts songs from that index.
     * The anchor's tag must hold a Long. Above zero, the playlist row removes the song and the tag
     * is passed to MusicPlayer.removeFromPlaylist. Below zero, delete is hidden. At zero, both add
     * to playlist and delete are offered.
     */
    public void showSongMenu(View anchorView, Song song, int position, ArrayList<Song> songs) {
        // Closes any popup still open from an earlier call before the field is replaced.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_more_song, null);

        this.showPopupAtAnchor(anchorView, contentView);

        // Every row takes its background from the current theme.
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        contentView.findViewById(com.utility.R.id.container).setBackgroundResource(colors.background);
        LinearLayout pwPlay = (LinearLayout) contentView.findViewById(R.id.pw_song_play);
        pwPlay.setBackgroundResource(colors.background);
        pwPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                MusicPlayer.playList(songs, position, true);
            }
        });

        LinearLayout pwPlayNext = (LinearLayout) contentView.findViewById(R.id.pw_song_play_next);
        pwPlayNext.setBackgroundResource(colors.background);
        pwPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Queuing the current song next is refused.
                if (MusicPlayer.getCurrentSong().cursorId != song.cursorId) {
                    MusicPlayer.enqueueNext(song);
                } else {
                    MusicUtils.showToast(context, R.string.msg_cannot_playnext_playing_song);
                }
            }
        });

        LinearLayout pwAddToQueue = (LinearLayout) contentView.findViewById(R.id.pw_add_song_to_queue);
        pwAddToQueue.setBackgroundResource(colors.background);
        pwAddToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                MusicPlayer.enqueueLast(song);
            }
        });

        LinearLayout pwMakeRingTone = (LinearLayout) contentView.findViewById(R.id.pw_make_ringtone);
        pwMakeRingTone.setBackgroundResource(colors.background);
        pwMakeRingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only files that AudioEditHelper accepts open the editor; the intent carries the
                // song path as its data.
                popupWindow.dismiss();
                if (AudioEditHelper.isEditableAudio(song.data)) {
                    Intent editIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.data));
                    editIntent.setClassName(context.getPackageName(), RingtoneEditActivity.class.getName());
                    // A MainActivity starts the editor with request code 1234 so that activity
                    // receives a result; other contexts start it without one.
                    if (context instanceof MainActivity)
                        ((MainActivity) context).startActivityForResult(editIntent, 1234);
                    else
                        context.startActivity(editIntent);
                } else {
                    MusicUtils.showToast(context, R.string.msg_not_support_edit_audio_file);
                }
            }
        });

        LinearLayout pwSetAsRingTone = (LinearLayout) contentView.findViewById(R.id.pw_set_as_ringtone);
        pwSetAsRingTone.setBackgroundResource(colors.background);
        pwSetAsRingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                ringtoneSetter.setAsRingtone(song);
            }
        });

        LinearLayout pwShareSong = (LinearLayout) contentView.findViewById(R.id.pw_share_song);
        pwShareSong.setBackgroundResource(colors.background);
        pwShareSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                MusicUtils.shareSong(context, song);
            }
        });

        LinearLayout pwSmartShare = (LinearLayout) contentView.findViewById(R.id.pw_smart_share_song);
        pwSmartShare.setBackgroundResource(colors.background);
        pwSmartShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When there is no connection the popup stays open and only the toast appears;
                // with a connection the popup closes and the song file is sent through
                // SendAnywhereManager.
                if (UtilsLib.isNetworkConnect(context)) {
                    popupWindow.dismiss();
                    File file = new File(song.getData());
                    sendAnywhereManager.sendFile(file);
                } else {
                    MusicUtils.showToast(context, context.getResources().getString(R.string.smartshare_no_network));
                }
            }
        });

        LinearLayout pwAddPlaylist = (LinearLayout) contentView.findViewById(R.id.pw_song_add_playlist);
        pwAddPlaylist.setBackgroundResource(colors.background);
        // Unboxes the tag as a long, so the tag must be a non-null Long.
        if ((long) anchorView.getTag() > 0) {
            TextView tvPlaylist = (TextView) contentView.findViewById(R.id.tv_song_add_playlist);
            ImageButton ibPlaylist = (ImageButton) contentView.findViewById(R.id.ib_add_song_to_playlist);

            tvPlaylist.setText(R.string.mi_remove_from_playlist);
            ibPlaylist.setImageResource(R.drawable.ic_more_sub);
            pwAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    MusicPlayer.removeFromPlaylist(song, (long) anchorView.getTag());
                }
            });
        } else {
            pwAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(context, SongToPlaylistActivity.class);
                    intent.putExtra("SONG_ID", song.getId());
                    context.startActivity(intent);
                }
            });
        }

        LinearLayout pwAddFav = (LinearLayout) contentView.findViewById(R.id.pw_song_add_favorite);
        pwAddFav.setBackgroundResource(colors.background);
        pwAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                MusicPlayer.addToFavorites(song);
            }
        });

        LinearLayout pwRename = (LinearLayout) contentView.findViewById(R.id.pw_song_rename);
        pwRename.setBackgroundResource(colors.background);
        pwRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Renaming is refused only while playback is running on this same song; a paused
                // current song can still be renamed.
                if (MusicPlayer.isMusicPlaying() && MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                    MusicUtils.showToast(context, R.string.msg_song_playing_song_rename);
                } else {
                    MusicPlayer.showRenameDialog(context, song);
                }
            }
        });

        LinearLayout pwDelete = (LinearLayout) contentView.findViewById(R.id.pw_song_delete);
        View spDeleteSong = contentView.findViewById(R.id.spDeleteSong);
        pwDelete.setBackgroundResource(colors.background);
        // Negative tags hide both the delete row and its separator, and no click handler is
        // attached then.
        if ((long) anchorView.getTag() < 0) {
            pwDelete.setVisibility(View.GONE);
            spDeleteSong.setVisibility(View.GONE);
        } else {
            pwDelete.setVisibility(View.VISIBLE);
            spDeleteSong.setVisibility(View.VISIBLE);
            pwDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    confirmDeleteSong(song);
                }
            });
        }

        LinearLayout pwEditTag = (LinearLayout) contentView.findViewById(R.id.pw_edit_tag);
        View spEditTag = contentView.findViewById(R.id.spEditTag);

        // Songs on the SD card hide the edit-tag row and its separator; the row gets its
        // background and click handler only when it is shown.
        if (StorageUtils.isOnSdCard(context, song.getData())) {
            pwEditTag.setVisibility(View.GONE);
            spEditTag.setVisibility(View.GONE);
        } else {
            pwEditTag.setVisibility(View.VISIBLE);
            spEditTag.setVisibility(View.VISIBLE);

            pwEditTag.setBackgroundResource(colors.background);
            pwEditTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    editSongTags(song);
                }
            });
        }

        LinearLayout pwProperties = (LinearLayout) contentView.findViewById(R.id.pw_song_properties);
        pwProperties.setBackgroundResource(colors.background);
        pwProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showSongProperties(context, song);
            }
        });
    }

    /**
     * Static, so it can be called without a menu instance; it fills the dialog from the song's
     * fields and the file at song.data.
     */
    public static void showSongProperties(Context context, Song song) {
        final View layoutSongProperties = LayoutInflater.from(context).inflate(R.layout.dialog_properties_song, null);
        TextView tvSongName = layoutSongProperties.findViewById(R.id.tv_song_name);
        TextView tvAlbumName = layoutSongProperties.findViewById(R.id.tv_album_name);
        TextView tvArtistName = layoutSongProperties.findViewById(R.id.tv_artist_name);
        TextView tvLocation = layoutSongProperties.findViewById(R.id.tv_location);
        TextView tvFileSize = layoutSongProperties.findViewById(R.id.tv_file_size);
        TextView tvFileType = layoutSongProperties.findViewById(R.id.tv_file_type);
        TextView tvFileModified = layoutSongProperties.findViewById(R.id.tv_file_modified);
        tvSongName.setText(song.title);
        tvAlbumName.setText(song.albumName);
        tvArtistName.setText(song.artistName);
        tvLocation.setText(song.data);
        File f = new File(song.data);
        // File.length returns 0 for a missing file, so the size then reads as zero.
        tvFileSize.setText(StorageUtils.formatFileSize(f.length()));
        tvFileType.setText(StorageUtils.getMimeType(song.data));
        tvFileModified.setText(StorageUtils.formatFileDate(song.data, StorageUtils.getDateTimePattern(context)));

        new MaterialDialog.Builder(context)
                .title(R.string.tt_file_properties)
                .customView(layoutSongProperties, true)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Shows the tag editor as a dialog fragment through the FragmentManager given to the
     * constructor, under the tag "EditSongTag".
     */
    public void editSongTags(Song song) {
        DialogEditTagSong dialog = DialogEditTagSong.newInstance(song);
        dialog.show(fragmentManager, "EditSongTag");
    }

    /**
     * Asks for confirmation first; deletion is reached only from the positive button.
     */
    public void confirmDeleteSong(Song song) {
        new MaterialDialog.Builder(context)
                .content(R.string.confirm_delete_song)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.mi_delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // When a document permission is needed, the delete is stored on the
                        // activity as a pending SongAction before the permission request starts. A
                        // context that is not a BaseActivity gets neither step, so nothing is
                        // deleted.
                        if (StorageUtils.needsDocumentPermission(context, song)) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).setPendingRequest(new SongAction(SongAction.ActionType.DELETE, song));
                                StorageUtils.requestDocumentPermission(context);
                            }
                        } else {
                            // Without that need, the song is deleted at once.
                            MusicPlayer.deleteSong(context, song);
                        }
                    }
                })
                .build()
                .show();


    }

}
