/*
 * Turns a popup menu choice on an album, artist, playlist or folder into work on that item's songs
 * or on the item itself. handleAction sends DELETE and RENAME to confirmation dialogs and every
 * other choice to a per-type handler. That handler either opens SongToPlaylistActivity for adding
 * to a playlist, or gathers the item's songs and passes them to executeSongAction for playing,
 * queueing, favorites, exclusion or sharing. When an item to rename or delete is on the SD card,
 * the request is stored on a BaseActivity as a pending SongAction instead of running; the public
 * renameItem and deleteItem do the work itself. Database and file work sits inside emitter lambdas
 * whose callbacks report back through toasts and dialogs.
 */
package com.obralix.music.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.loader.MostPlayedSongLoader;
import com.obralix.music.pservices.loader.RecentlyAddedSongLoader;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.FileDeleteHelper;
import com.obralix.music.utils.storage.OperationResult;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PopupActionHandler {
    private final Context context;
    private final RingtoneHelper actionHelper;

    /**
     * Shared by showProgress and hideProgress: at most one showing dialog is kept here, and
     * hideProgress nulls the field after dismissing so the next rename builds a fresh one.
     */
    MaterialDialog progressDialog;

    /**
     * The context supplies strings, dialogs, toasts, activity starts and saved sort settings; only
     * a BaseActivity context enables the pending SD card requests and the waiting dialog used by
     * deleteItem.
     */
    public PopupActionHandler(Context context) {
        this.context = context;
        this.actionHelper = new RingtoneHelper(context);
    }

    /**
     * @param item Album/Artist/Playlist/Folder
     **/
    public void handleAction(final Object item, SongMenuItem songMenuItem) {
        // DELETE and RENAME act on the item itself and return before type dispatch, so all four
        // item types reach them through their dialogs.
        if (songMenuItem == SongMenuItem.DELETE) {
            showDeleteDialog(item);
            return;
        } else if (songMenuItem == SongMenuItem.RENAME) {
            showRenameDialog(item);
            return;
        } else if (songMenuItem == SongMenuItem.SMARTSHARE) {

        }
        // Every other choice is routed by the item's runtime type; an object that is none of the
        // four types is ignored without feedback.
        if (item instanceof Album) {
            handleAlbumAction((Album) item, songMenuItem);
        } else if (item instanceof Artist) {
            handleArtistAction((Artist) item, songMenuItem);
        } else if (item instanceof Playlist) {
            handlePlaylistAction((Playlist) item, songMenuItem);
        } else if (item instanceof Folder) {
            handleFolderAction((Folder) item, songMenuItem);
        }
    }

    private void handleAlbumAction(final Album album, SongMenuItem songMenuItem) {

        // Adding to a playlist needs no song load here: only the album name travels, as the
        // ALBUM_NAME extra, to SongToPlaylistActivity.
        if (songMenuItem == SongMenuItem.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("ALBUM_NAME", album.getAlbumName());
            context.startActivity(intent);
            return;
        }
        // Load song list of album
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                // The album's songs are read with the user's saved song sort field and direction,
                // so PLAY and the queue actions get them in that order.
                List<Song> songs = DatabaseManager.getInstance().getDaoHelper()
                                          .getSongListInAlbum(album.getAlbumName(),
                                                  AppPreferences.getSongSort(context),
                                                  AppPreferences.isSongSortAscending(context));
                // A null result becomes an empty list, so executeSongAction still runs and, for
                // PLAY, shows the no-song toast instead of failing on null.
                if (songs == null) songs = new ArrayList<>();
                emitter.onNext(songs);

            } catch (Exception e) {
                // A caught exception goes to the emitter in place of the list; the second callback
                // below only logs its message, so the user sees no toast.
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) songs -> {
                    // The callback receives an Object, cast back to the List<Song> built above;
                    // the note is empty because albums pass no display name along.
                    if (songs != null) {
                        executeSongAction((List<Song>) songs, songMenuItem, "");
                    }
                }, (Consumer<Throwable>) throwable -> {
                    DebugLog.loge(throwable.getMessage());
                });
    }

    private void handleArtistAction(final Artist artist, SongMenuItem songMenuItem) {

        // Works like the album path, but the artist name is sent as the ARTIST_NAME extra.
        if (songMenuItem == SongMenuItem.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("ARTIST_NAME", artist.getArtistName());
            context.startActivity(intent);
            return;
        }
        // Load song list of artist
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                // Songs are fetched by artist name with the saved sort; as for albums, null
                // becomes an empty list and failures only reach the log.
                List<Song> songs = DatabaseManager.getInstance().getDaoHelper()
                                          .getSongListOfArtist(artist.getArtistName(),
                                                  AppPreferences.getSongSort(context),
                                                  AppPreferences.isSongSortAscending(context));
                if (songs == null) songs = new ArrayList<>();
                emitter.onNext(songs);

            } catch (Exception e) {
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) songs -> {
                    if (songs != null) {
                        executeSongAction((List<Song>) songs, songMenuItem, "");
                    }
                }, (Consumer<Throwable>) throwable -> {
                    DebugLog.loge(throwable.getMessage());
                });
    }

    private void handlePlaylistAction(Playlist playlist, SongMenuItem songMenuItem) {
        // Playlists are passed to SongToPlaylistActivity by id under PLAYLIST_ID rather than by
        // name.
        if (songMenuItem == SongMenuItem.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("PLAYLIST_ID", playlist.getId());
            context.startActivity(intent);
            return;
        }

        playlist.resetSongList();
        // Unlike the album and artist paths, songs here are loaded directly in this method rather
        // than inside an emitter lambda.
        List<Song> songs = null;

        // Negative ids select built-in lists rather than stored playlists: -1 reads the history
        // with the saved sort, -2 uses MostPlayedSongLoader and -3 uses RecentlyAddedSongLoader,
        // and these two loaders take no sort setting.
        if (playlist.getId() == -1) {
            songs = DatabaseManager.getInstance().getDaoHelper().getSongListInHistory(
                    AppPreferences.getSongSort(context),
                    AppPreferences.isSongSortAscending(context));
        } else if (playlist.getId() == -2) {
            songs = MostPlayedSongLoader.getSongs(context);
        } else if (playlist.getId() == -3) {
            songs = RecentlyAddedSongLoader.getSongs(context);
        } else if (!(playlist.getSongList() == null)) {
            songs = DatabaseManager.getInstance().getDaoHelper()
                            .getSongListOfPlaylist(playlist.getId(), AppPreferences.getSongSort(context),
                                    AppPreferences.isSongSortAscending(context));
        }

        executeSongAction(songs, songMenuItem, playlist.getShowedPlaylistName());
    }

    private void handleFolderAction(Folder folder, SongMenuItem songMenuItem) {

        // Folders are passed to SongToPlaylistActivity by id under FOLDER_ID.
        if (songMenuItem == SongMenuItem.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("FOLDER_ID", folder.getId());
            context.startActivity(intent);
            return;
        }

        // A folder whose song list is null gets no action at all, not even the no-song toast;
        // otherwise its songs are read again by folder id with the saved sort.
        if (folder.getSongList() != null) {
            List<Song> songs = DatabaseManager.getInstance().getDaoHelper()
                                       .getSongListInFolder(folder.getId(),
                                               AppPreferences.getSongSort(context),
                                               AppPreferences.isSongSortAscending(context));
            executeSongAction(songs, songMenuItem, "");
        }
    }


    // ===========================================================================================================================
    // Actions
    // ===========================================================================================================================
    /**
     * @param item Album, Artist, Playlist or Folder
     */
    private void showRenameDialog(final Object item) {
        // An object of none of the four types leaves title and currentName empty, giving an untitled
        // dialog with a blank starting name.
        String title = "", currentName = "";
        if (item instanceof Album) {
            title = context.getString(R.string.lbl_rename_album);
            currentName = ((Album) item).getAlbumName();
        } else if (item instanceof Artist) {
            title = context.getString(R.string.lbl_rename_artist);
            currentName = ((Artist) item).getArtistName();
        } else if (item instanceof Playlist) {
            title = context.getString(R.string.rename_playlist);
            currentName = ((Playlist) item).getShowedPlaylistName();
        } else if (item instanceof Folder) {
            title = context.getString(R.string.lbl_rename_folder);
            currentName = ((Folder) item).getName();
        }
        // The starting name is held in a final local for the button callback; submitting the same
        // text unchanged just closes the dialog without renaming.
        final String originalName = currentName;
        new MaterialDialog.Builder(context).title(title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_name), currentName, new MaterialDialog.InputCallback() {
                    // Typed text is not handled as it changes; the change callback below reads the
                    // input field once, when it is pressed.
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    }
                })
                .negativeText(R.string.msg_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Hiding the keyboard before dismissing keeps it from staying on screen after
                    // the dialog closes.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .positiveText(R.string.lbl_change)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Input is trimmed, so "  Rock " is compared and saved as "Rock", and an
                        // entry of only spaces counts as empty.
                        String newName = dialog.getInputEditText().getText().toString().trim();
                        if (newName.isEmpty()) {

                            // An empty name shows a toast, and this branch does not dismiss the
                            // dialog.
                            MusicUtils.showToast(context, item instanceof Playlist ? R.string.msg_playlist_name_empty : R.string.msg_name_empty);
                        } else if (newName.equals(originalName)) {

                            dialog.dismiss();
                        } else {
                            // An item on the SD card is not renamed now. With a BaseActivity
                            // context, the rename is stored as a pending SongAction holding the
                            // new name and a permission banner is added. With any other context
                            // nothing is stored, yet the dialog still closes.
                            if (StorageUtils.needsDocumentPermission(context, item)) {
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity) context).setPendingRequest(new SongAction(SongAction.ActionType.RENAME, item, newName));
                                    StorageUtils.requestDocumentPermission(context);
                                }
                            } else {
                                renameItem(item, newName);
                            }
                            UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                            dialog.dismiss();
                        }
                    }
                }).build()
                .show();
    }

    public void renameItem(Object item, String name) {
        // Only playlists are checked for a duplicate name, and the check happens before the
        // progress dialog appears; albums, artists and folders may take a name already in use.
        if (item instanceof Playlist && DatabaseManager.getInstance().getDaoHelper().getPlaylistByName(name) != null) {
            MusicUtils.showToast(context, R.string.msg_playlist_name_exist);
        } else {
            // The progress dialog opens here and is hidden at the start of the result callback, so
            // it covers the whole rename.
            showProgress();
            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                // result starts true, so an object of none of the four types counts as success
                // and, matching no branch below, shows no toast.
                boolean result = true;
                if (item instanceof Album) {
                    result = renameAlbum((Album) item, name);
                } else if (item instanceof Artist) {
                    result = renameArtist((Artist) item, name);
                } else if (item instanceof Playlist) {
                    Playlist playlist = (Playlist) item;
                    // The playlist object is renamed in place before the database update, so the
                    // caller's object holds the new name even if updatePlayList returns false.
                    playlist.setPlaylistName(name);
                    result = DatabaseManager.getInstance().getDaoHelper().updatePlayList(playlist);
                } else if (item instanceof Folder) {
                    result = renameFolder((Folder) item, name);
                }
                emitter.onNext(result);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Object>) result -> {
                        hideProgress();
                        // The emitted value is the rename step's boolean; each item type then gets
                        // its own success or failure toast.
                        if ((boolean) result) {
                            if (item instanceof Album) {
                                MusicUtils.showToast(context, R.string.msg_rename_album_ok);
                            } else if (item instanceof Artist) {
                                MusicUtils.showToast(context, R.string.msg_rename_artist_ok);
                            } else if (item instanceof Playlist) {
                                MusicUtils.showToast(context, R.string.msg_rename_playlist_success);
                            } else if (item instanceof Folder) {
                                MusicUtils.showToast(context, R.string.msg_rename_folder_success);
                            }
                        } else {
                            if (item instanceof Album) {
                                MusicUtils.showToast(context, R.string.msg_rename_album_failure);
                            } else if (item instanceof Artist) {
                                MusicUtils.showToast(context, R.string.msg_rename_artist_failure);
                            } else if (item instanceof Playlist) {
                                MusicUtils.showToast(context, R.string.msg_rename_playlist_failure);
                            } else if (item instanceof Folder) {
                                MusicUtils.showToast(context, R.string.msg_rename_folder_failure);
                            }
                        }
                    });
        }
    }

    private boolean renameAlbum(Album album, String name) {
        boolean isAscending = true;
        boolean ok = true;
        if (album != null) {
            // Songs are fetched in ascending name order, independent of the user's sort setting,
            // simply to walk every song of the album.
            List<Song> songs = DatabaseManager.getInstance().getDaoHelper()
                                       .getSongListInAlbum(album.getAlbumName(), SongSort.NAME, isAscending);
            if (songs != null && !songs.isEmpty()) {
                List<Song> songList = new ArrayList<>();
                for (Song s : songs) {
                    // The new album name is set before updateSong, so a song whose update fails
                    // still holds it in memory but is left out of the database batch below.
                    s.setAlbumName(name);

                    if (FileDeleteHelper.updateSong(context, s)) {
                        songList.add(s);
                    }
                }
                // Only songs that updateSong accepted are saved, in one updateSongs call; an empty
                // album skips the batch altogether.
                DatabaseManager.getInstance().getDaoHelper().updateSongs(songList);
                ok = !songList.isEmpty();
            }
        }

        return ok;
    }

    /**
     * Follows renameAlbum for the artist field: songs are fetched by artist name in ascending name
     * order, each is renamed and passed to FileDeleteHelper.updateSong, and only the accepted ones
     * are saved together through updateSongs.
     */
    private boolean renameArtist(Artist artist, String name) {

        boolean isAscending = true;
        boolean result = true;

        if (artist != null) {
            List<Song> songs = DatabaseManager.getInstance().getDaoHelper()
                                       .getSongListOfArtist(artist.getArtistName(), SongSort.NAME, isAscending);
            if (songs != null && !songs.isEmpty()) {
                List<Song> songsUpdate = new ArrayList<>();
                for (Song s : songs) {
                    s.setArtistName(name);
                    if (FileDeleteHelper.updateSong(context, s)) {
                        songsUpdate.add(s);
                    }
                }
                DatabaseManager.getInstance().getDaoHelper().updateSongs(songsUpdate);
                result = !songsUpdate.isEmpty();
            }
        }

        return result;
    }

    private boolean renameFolder(Folder folder, String name) {
        if (folder != null) {
            // The new path keeps everything up to the last slash and appends the name:
            // "/storage/music/Old" renamed to "New" gives "/storage/music/New", and a path with no
            // slash gives just the name.
            String newPath = folder.getPath().substring(0, folder.getPath().lastIndexOf("/") + 1) + name;
            // The folder on disk is renamed first. The folder object, its songs and the database
            // change only if StorageUtils reports success; on failure false is returned with the
            // folder unchanged.
            OperationResult result = StorageUtils.renameFile(context, name, folder.getPath());
            if (result.isSuccess()) {
                folder.setName(name);
                folder.setPath(newPath);
                List<Song> songs = folder.getSongList();
                if (songs != null && !songs.isEmpty()) {
                    for (Song song : songs) {
                        // Each song's data path is rebuilt from the new folder path and its file
                        // name, e.g. "/storage/music/New" plus the separator plus "a.mp3".
                        song.setData(newPath + File.separator + song.getNameFile());
                        FileDeleteHelper.updateSong(context, song);
                    }

                    // The folder row, the song rows and the player's songs (through
                    // MusicPlayer.updateSongs) are updated only when the folder has songs.
                    DatabaseManager.getInstance().getDaoHelper().updateFolder(folder);
                    DatabaseManager.getInstance().getDaoHelper().updateSongs(songs);

                    MusicPlayer.setQueue(songs);
                }
            }
            // Success depends on the disk rename alone; a null folder returns false.
            return result.isSuccess();
        }
        return false;
    }

    // Delete Action
    private void showDeleteDialog(final Object item) {
        // As with rename, an object of none of the four types gets an empty title.
        String title = "";
        if (item instanceof Album) {
            title = context.getString(R.string.confirm_delete_album);
        } else if (item instanceof Artist) {
            title = context.getString(R.string.confirm_delete_artist);
        } else if (item instanceof Playlist) {
            title = context.getString(R.string.confirm_delete_playlist);
        } else if (item instanceof Folder) {
            title = context.getString(R.string.confirm_delete_folder);
        }
        new MaterialDialog.Builder(context).content(title)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.mi_delete)
                .onPositive((dialog, which) -> {

                    // SD card items are deferred as renames are: a BaseActivity stores a pending
                    // DELETE SongAction and gets a permission banner, and with any other context
                    // nothing is deleted.
                    if (StorageUtils.needsDocumentPermission(context, item)) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).setPendingRequest(new SongAction(SongAction.ActionType.DELETE, item));
                            StorageUtils.requestDocumentPermission(context);
                        }
                    } else {
                        deleteItem(item);
                    }
                }).build().show();
    }

    public void deleteItem(Object item) {

        // The waiting dialog appears only for a BaseActivity context and is dismissed in the
        // result callback under the same check.
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).showMessageDialog(context.getString(R.string.lbl_please_wait));
        }

        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            // dismiss holds the success flag; as in rename it starts true, so an object of none of
            // the four types reports success with no toast.
            boolean dismiss = true;
            // Albums and artists are deleted by name and playlists by object, each DAO call
            // returning its own success flag.
            if (item instanceof Album) {
                String key = ((Album) item).getAlbumName();
                dismiss = DatabaseManager.getInstance().getDaoHelper().deleteAlbum(key);
            } else if (item instanceof Artist) {
                String key = ((Artist) item).getArtistName();
                dismiss = DatabaseManager.getInstance().getDaoHelper().deleteArtist(key);
            } else if (item instanceof Playlist) {
                Playlist key = (Playlist) item;
                dismiss = DatabaseManager.getInstance().getDaoHelper().deletePlayList(key);
            } else if (item instanceof Folder) {
                // Folders are removed from storage first and from the database only after the file
                // delete succeeds, so a failed delete leaves the library entry in place.
                Folder folder = (Folder) item;
                OperationResult result = new StorageUtils().deleteFile(context, new File(folder.getPath()));
                if (result.isSuccess()) {
                    DatabaseManager.getInstance().getDaoHelper().deleteFolder(folder);
                }
                dismiss = result.isSuccess();
            }
            emitter.onNext(dismiss);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) rlt -> {
                    if (context != null && context instanceof BaseActivity) {
                        ((BaseActivity) context).dismissWaitingDialog();
                    }
                    if ((boolean) rlt) {
                        if (item instanceof Album) {
                            MusicUtils.showToast(context, R.string.msg_delete_album_ok);
                        } else if (item instanceof Artist) {
                            MusicUtils.showToast(context, R.string.msg_delete_artist_ok);
                        } else if (item instanceof Playlist) {
                            MusicUtils.showToast(context, R.string.msg_delete_playlist_ok);
                        } else if (item instanceof Folder) {
                            MusicUtils.showToast(context, R.string.msg_delete_folder_success);
                        }
                    } else {
                        if (item instanceof Album) {
                            MusicUtils.showToast(context, R.string.msg_delete_album_failed);
                        } else if (item instanceof Artist) {
                            MusicUtils.showToast(context, R.string.msg_delete_artist_failed);
                        } else if (item instanceof Playlist) {
                            MusicUtils.showToast(context, R.string.msg_delete_playlist_failed);
                        } else if (item instanceof Folder) {
                            MusicUtils.showToast(context, R.string.msg_delete_folder_failed);
                        }
                    }
                });
    }

    // Music Action
    private void executeSongAction(List<Song> listSong, SongMenuItem songMenuItem, String note) {
        if (!listSong.isEmpty()) {
            Song firstSong = listSong.get(0);
        }

        // Only PLAY guards against an empty list: it shows a toast instead of opening an empty
        // queue, and otherwise starts at index 0. The other actions get the list as it is, and a
        // menu item with no branch here does nothing.
        if (songMenuItem == SongMenuItem.PLAY) {
            if (listSong.isEmpty())
                MusicUtils.showToast(context, R.string.s_no_song_to_play);
            else
                MusicPlayer.playList(listSong, 0, true);

        } else if (songMenuItem == SongMenuItem.PLAY_NEXT) {
            MusicPlayer.enqueueAllNext(listSong);
        } else if (songMenuItem == SongMenuItem.ADD_TO_QUEUE) {
            MusicPlayer.enqueueAllLast(listSong);
        } else if (songMenuItem == SongMenuItem.SHUFFLE_ALL) {
            MusicPlayer.shufflePlay(listSong, true);
        } else if (songMenuItem == SongMenuItem.ADD_TO_FAVORITES) {

            // Favorites are added by addSongsToFavorites inside its own emitter lambda, whose
            // callback also shows the toast.
            addSongsToFavorites(listSong);
        } else if (songMenuItem == SongMenuItem.EXCLUDE) {

            DatabaseManager.getInstance().getDaoHelper().excludeSongs(listSong, false);
        } else if (songMenuItem == SongMenuItem.SHARE) {
            MusicUtils.shareSongs(context, listSong);
        }
    }

    private void addSongsToFavorites(final List<Song> songIds) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                Playlist favoritesPlaylist = DatabaseManager.getInstance().getDaoHelper()
                                                     .getFavoritesPlaylist();
                // The favorites playlist is created on first use: when the lookup returns null,
                // saveFavoritesPlaylist runs and the lookup is repeated.
                if (favoritesPlaylist == null) {

                    DatabaseManager.getInstance().getDaoHelper().saveFavoritesPlaylist();
                    favoritesPlaylist = DatabaseManager.getInstance().getDaoHelper().getFavoritesPlaylist();
                }

                // A null or empty list skips the joins and the event but still emits true, so the
                // success toast shows even when nothing was added.
                if (songIds != null && !songIds.isEmpty()) {
                    for (Song s : songIds) {

                        // Songs already in favorites are skipped, so no duplicate join is added:
                        // three songs with one already present add two joins.
                        if (!DatabaseManager.getInstance().getDaoHelper()
                                     .isExistSongInPlayList(s.getId(), favoritesPlaylist.getId())) {
                            JoinSongWithPlayList join = new JoinSongWithPlayList();
                            join.setPlaylistId(favoritesPlaylist.getId());
                            join.setSongId(s.getId());
                            DatabaseManager.getInstance().getDaoHelper().saveJoin(join);
                        }
                    }

                    // One PLAYLIST_CHANGED event with the favorites playlist id is sent through
                    // EventBus after all joins, so a whole batch yields a single event.
                    MusicEvent musicEvent = new MusicEvent(EventType.PLAYLIST_CHANGED);
                    musicEvent.setId(favoritesPlaylist.getId());

                    EventBus.getDefault().post(musicEvent);
                }
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) o -> {
                    // The generic add-to-playlist success message is used for favorites too.
                    MusicUtils.showToast(context, R.string.msg_add_song_to_playlist_ok);
                }, (Consumer<Throwable>) throwable -> {
                    DebugLog.loge(throwable.getMessage());
                });
    }
    // ===========================================================================================================================
    // Progress dialog
    // ===========================================================================================================================

    private void showProgress() {
        // Returns early when a dialog is already showing, so overlapping renames share one dialog
        // instead of stacking them.
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = new MaterialDialog.Builder(context).content(R.string.lbl_please_wait).widgetColor(
                ContextCompat.getColor(context, R.color.green_common)).progress(true, 100).build();
        progressDialog.show();
    }

    private void hideProgress() {
        // A dialog that is not showing is left alone, field included; clearing the field after
        // dismiss lets showProgress build a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
