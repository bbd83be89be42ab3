/*
 * Shows a themed popup menu anchored to a view and turns each row tap into a SongMenuItem action
 * for the item passed to show, dispatched through PopupActionHandler. positionPopup builds the
 * window and places it above or below the anchor depending on the room above it. show then styles
 * the rows and picks which are visible from the item's type: Playlist, Folder or anything else.
 * For folders it also offers toggling exclusion, which updates both the ExcludedFolders preference
 * list and the database flag.
 */
package com.obralix.music.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.MusicUtils;

public class PopupMenuHelper {
    private final PopupActionHandler actionHandler;
    private final Context context;
    /**
     * Replaced on every show; each row listener dismisses whatever window this field holds when
     * tapped.
     */
    private PopupWindow popupWindow;

    public PopupMenuHelper(Context context) {
        this.context = context;
        this.actionHandler = new PopupActionHandler(context);
    }

    /**
     * The context must be an Activity, because its window manager supplies the screen height; any
     * other context fails with ClassCastException.
     */
    private void positionPopup(View anchorView, View popupView) {
        // Focusable and outside-touchable with a transparent background, so a tap outside closes
        // it.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The layout holds both arrow views, and exactly one is shown, depending on which side of
        // the anchor the popup lands.
        ImageView up = popupView.findViewById(R.id.pw_arrow_up);
        ImageView down = popupView.findViewById(R.id.pw_arrow_down);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + anchorView.getWidth();
        anchorRect.bottom = anchorRect.top + anchorView.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The room the menu needs is taken as nine times the one-item dimension; with 48 px per
        // item the threshold is 432 px.
        int popupMenuHeightThreshold = 9 * (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item);
        int arrowSize = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);

        // Not enough room above the anchor: show the up arrow, otherwise the down arrow
        if (anchorRect.top < popupMenuHeightThreshold + anchorView.getHeight()) {
            down.setVisibility(View.GONE);
            up.setVisibility(View.VISIBLE);
            // Example: a 432 px threshold, anchor top 300 px and height 60 px give 300 < 492, so
            // the popup hangs from the top with y equal to the anchor bottom minus the arrow size.
            // x sits half the anchor width in from the right edge.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT,
                    anchorView.getWidth() / 2,
                    (anchorRect.bottom - arrowSize));
        } else {
            // Example: a 1920 px screen, anchor top 1000 px and a 30 px arrow give y = 890 from
            // the bottom, putting the popup's bottom edge at 1030 px, one arrow size below the
            // anchor top.
            down.setVisibility(View.VISIBLE);
            up.setVisibility(View.GONE);
            // With BOTTOM the y offset shifts up from the screen bottom; this value is
            // derived from the screen height minus the anchor top, so changing the gravity changes
            // where the popup lands.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT,
                    anchorView.getWidth() / 2,
                    displayMetrics.heightPixels - anchorRect.top - arrowSize);
        }
    }

    /**
     * Any earlier popup is dismissed, then a fresh view is inflated and shown before its rows are
     * themed and wired, so the setup below runs on a visible window.
     */
    public void show(View anchorView, final Object item) {
        if (popupWindow != null)
            popupWindow.dismiss();
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_more, null);
        positionPopup(anchorView, popupView);
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();

        // The container and every row take the current theme's background resource.
        popupView.findViewById(com.utility.R.id.container).setBackgroundResource(colors.background);

        // region Set up click on each item
        LinearLayout playItem = popupView.findViewById(R.id.pw_play);
        playItem.setBackgroundResource(colors.background);
        playItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row dismisses the popup before dispatching, so the handler runs with the
                // menu already closed.
                popupWindow.dismiss();
                actionHandler.handleAction(item, SongMenuItem.PLAY);
            }
        });

        LinearLayout shuffAll = popupView.findViewById(R.id.pw_shuffle_all);
        shuffAll.setBackgroundResource(colors.background);
        shuffAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.handleAction(item, SongMenuItem.SHUFFLE_ALL);
            }
        });

        LinearLayout playNextItem = popupView.findViewById(R.id.pw_play_next);
        playNextItem.setBackgroundResource(colors.background);
        playNextItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.handleAction(item, SongMenuItem.PLAY_NEXT);
            }
        });

        LinearLayout addtoQueueItem = popupView.findViewById(R.id.pw_add_to_queue);
        addtoQueueItem.setBackgroundResource(colors.background);
        addtoQueueItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.handleAction(item, SongMenuItem.ADD_TO_QUEUE);
            }
        });

        LinearLayout shareItem = popupView.findViewById(R.id.pw_share);
        shareItem.setBackgroundResource(colors.background);
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.handleAction(item, SongMenuItem.SHARE);
            }
        });

        LinearLayout addToPlaylistItem = popupView.findViewById(R.id.pw_add_playlist);
        addToPlaylistItem.setBackgroundResource(colors.background);
        addToPlaylistItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.handleAction(item, SongMenuItem.ADD_TO_PLAY_LIST);
            }
        });

        LinearLayout addToFavoriteItem = popupView.findViewById(R.id.pw_add_favorite);
        View favoritePlaylistSeparator = popupView.findViewById(R.id.spAddPlaylist);

        addToFavoriteItem.setBackgroundResource(colors.background);
        // Favorite playlists hide this row and its separator, and no click listener is attached to
        // it then.
        if (item instanceof Playlist && ((Playlist) item).getFavorite()) {
            addToFavoriteItem.setVisibility(View.GONE);
            favoritePlaylistSeparator.setVisibility(View.GONE);
        } else {
            addToFavoriteItem.setVisibility(View.VISIBLE);
            favoritePlaylistSeparator.setVisibility(View.VISIBLE);
            addToFavoriteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    actionHandler.handleAction(item, SongMenuItem.ADD_TO_FAVORITES);
                }
            });
        }

        LinearLayout blacklist = popupView.findViewById(R.id.pw_add_blacklist);
        View blacklistSeparator = popupView.findViewById(R.id.sp_blacklist);
        final TextView blacklistText = popupView.findViewById(R.id.tv_blacklist);
        final ImageButton blacklistImg = popupView.findViewById(R.id.ib_blacklist);
        blacklist.setBackgroundResource(colors.background);

        // The blacklist row appears only for folders; its icon, label and action come from the
        // database exclusion flag, read once when the menu opens.
        if (item instanceof Folder) {
            blacklist.setVisibility(View.VISIBLE);
            blacklistSeparator.setVisibility(View.VISIBLE);
            Folder folder = (Folder) item;
            boolean isHiddenFolder = DatabaseManager.getInstance().getDaoHelper().isExcludeFolder(folder.getId());
            if (isHiddenFolder) {
                blacklistImg.setImageResource(R.drawable.ic_remove_blacklist);
                blacklistText.setText(R.string.s_remove_from_blacklist);
                blacklist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Folder folder = (Folder) item;
                        // Drops the path from the preference list that MediaScanner reads to flag
                        // songs and clears the database flag; both change together so the next
                        // scan and this menu agree.
                        ExcludedFolders.removeExcludedFolder(context, folder.getPath());
                        DatabaseManager.getInstance().getDaoHelper().excludeFolder(folder, false);
                        MusicUtils.showToast(context, "'" + folder.getName() + "' " +
                                LocaleContextWrapper.wrapSavedLocale(context).getString(R.string.txt_show_folder));
                    }
                });
            } else {
                blacklistImg.setImageResource(R.drawable.ic_blacklist);
                blacklistText.setText(R.string.s_add_to_blacklist);
                blacklist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Folder folder = (Folder) item;
                        // The mirror case stores the path in the preference list, sets the
                        // database flag, then toasts with the folder name.
                        ExcludedFolders.addExcludedFolder(context, folder.getPath());
                        DatabaseManager.getInstance().getDaoHelper().excludeFolder(folder, true);
                        MusicUtils.showToast(context, "'" + folder.getName() + "' " +
                                LocaleContextWrapper.wrapSavedLocale(context).getString(R.string.txt_hidden_folder));
                    }
                });
            }
        } else {
            blacklist.setVisibility(View.GONE);
            blacklistSeparator.setVisibility(View.GONE);
        }

        LinearLayout renameItem = popupView.findViewById(R.id.pw_rename);
        renameItem.setBackgroundResource(colors.background);
        View sp_rename = popupView.findViewById(R.id.sp_rename);
        if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            boolean isFavorite = playlist.getFavorite();
            // A favorite playlist or one with a negative id gets no rename row.
            if (isFavorite || playlist.getId() < 0) {
                renameItem.setVisibility(View.GONE);
                sp_rename.setVisibility(View.GONE);
            } else {
                renameItem.setVisibility(View.VISIBLE);
                sp_rename.setVisibility(View.VISIBLE);
                renameItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        actionHandler.handleAction(item, SongMenuItem.RENAME);
                    }
                });
            }
        } else {
            // Every non-playlist item, including a Folder, gets the rename row.
            renameItem.setVisibility(View.VISIBLE);
            sp_rename.setVisibility(View.VISIBLE);

            renameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Renaming is refused with a toast for the folder whose path equals the
                    // storage root plus one fixed subfolder name, compared ignoring case; any
                    // other item is passed on.
                    if (!(item instanceof Folder) || !((Folder) item).getPath().equalsIgnoreCase(Environment.getExternalStorageDirectory().toString() + "/SendAnywhere")) {
                        actionHandler.handleAction(item, SongMenuItem.RENAME);
                    } else {
                        MusicUtils.showToast(context, R.string.s_cannot_rename_smartshare_folder);
                    }
                }
            });
        }

        LinearLayout deleteItem = popupView.findViewById(R.id.pw_delete);
        deleteItem.setBackgroundResource(colors.background);
        // Negative-id playlists hide the delete row; the listener below is set either way, but a
        // gone row cannot be tapped.
        if (item instanceof Playlist && ((Playlist) item).getId() < 0) {
            deleteItem.setVisibility(View.GONE);
        } else {
            deleteItem.setVisibility(View.VISIBLE);
        }
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.handleAction(item, SongMenuItem.DELETE);
            }
        });
        // endregion
    }
}
