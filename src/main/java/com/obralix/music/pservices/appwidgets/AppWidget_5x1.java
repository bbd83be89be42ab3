/*
 * Drives the single-row music widget from a MusicService. updateWidget builds a RemoteViews with
 * the current song's titles and its shuffle, repeat and play buttons, and pushes it at once. It
 * then loads the song's cover through Glide on the UI thread and pushes the same views again with
 * the cover added. When no song is selected, only the message view is shown. A static update
 * counter ties each cover load to the update that started it, and image size and corner radius are
 * read from resources once and cached in static fields.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.images.SongArtLoader;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.utility.DebugLog;

public class AppWidget_5x1 extends AppWidgetBase {
    /**
     * Lazily created by getInstance and shared by its callers.
     */
    private static AppWidget_5x1 instance;
    /**
     * 0 means not yet read; it is filled from a dimension resource on the first update that has a
     * song.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0;
    /**
     * Glide target of this instance's latest cover request, kept so the next update can cancel it.
     */
    private Target<Bitmap> imageTarget;
    /**
     * Counts updates by any instance (the system makes its own for broadcasts); a cover that
     * arrives after a newer update must not push its older views.
     */
    private static int updates;


    /**
     * Synchronized so two threads asking at the same moment cannot each create a shared instance.
     */
    public static synchronized AppWidget_5x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x1();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        // A new array is returned on each call, so a caller that changes it cannot affect later
        // calls.
        return new int[] {350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The classic layout is returned whatever these checks give; they only decide whether
        // initializeLayout runs.
        if (!isCompactEnough(context) && !isLargeResolution(context)) {
            initializeLayout(context);
        }
        return R.layout.app_widget_classic_5x1;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        if (service == null) {
            return;
        }

        // Remembers the ids last passed to this instance.
        this.widgetIds = appWidgetIds;
        // Taken before any async work. If this call gets 3 and another update raises the counter
        // to 4 before the cover arrives, applyBitmap discards that cover.
        final int update = ++updates;
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        setClickIntents(service, views);

        final boolean isPlaying = service.isPlaying();
        // Set the titles and artwork
        final Song song = AppPreferences.getCurrentSong(service);
        // A cursorId of -1 is treated as no song selected and goes to the else branch.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // When both title and artist are empty, the whole title block is hidden and the
            // shuffle and repeat icons are not set, so they keep whatever the layout defines.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                views.setTextViewText(R.id.text, getArtistAlbumText(song));

                // ShuffleMode
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                // RepeatMode
                int repeatMode = service.getRepeatMode();
                // Only modes 0, 1 and 2 have an icon; any other value leaves the repeat button as
                // it was.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }

            // Set correct drawable for pause state
            if (isPlaying) {
                views.setImageViewResource(R.id.button_toggle_play_pause, R.drawable.ic_pause_widget);
            } else {
                views.setImageViewResource(R.id.button_toggle_play_pause, R.drawable.ic_play_widget_active);
            }

            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // First push without a cover, so text and buttons appear without waiting for the image
            // load.
            updateWidgetViews(service, appWidgetIds, views);

            // Static caches shared by all instances; a dimension that resolves to 0 would simply
            // be read again on each update.
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

        /* Load the album cover async and set it */
            final Context appContext = service.getApplicationContext();
            // Glide requests must be started on the main thread, so the clear and the new request
            // are posted there.
            service.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageTarget != null) {
                        // Cancels the previous cover request so that its callbacks cannot
                        // overwrite the views of this update.
                        Glide.clear(imageTarget);
                    }

                    // The SimpleTarget asks for an imageSize-square bitmap, and centerCrop fills
                    // that square.
                    imageTarget = SongArtLoader.SongRequestBuilder.of(Glide.with(appContext), song)
                            .setCircleCrop(true).build().build().centerCrop().into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A failed load falls through to the bundled default cover
                                    // rather than leaving the earlier image in place.
                                    applyBitmap(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    applyBitmap(resource);
                                }

                                private void applyBitmap(Bitmap resource) {
                                    // The counter is static, so an update from any instance in
                                    // between makes this cover stale, and it is dropped without
                                    // touching the widget.
                                    if (update != updates) {
                                        return;
                                    }
                                    if (resource == null) {
                                        resource = BitmapFactory.decodeResource(appContext.getResources(),
                                                R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(R.id.image, resource);

                                    } else {
                                        // The loaded bitmap is wrapped by getAlbumDrawable and
                                        // redrawn with the cached size and corner radius.
                                        Bitmap newBitmap = createRoundedBitmap(getAlbumDrawable(service.getResources(), resource), imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(R.id.image, newBitmap);
                                    }
                                    // Pushes the same views object built above, now carrying the
                                    // cover as well as the text and buttons.
                                    updateWidgetViews(service, appWidgetIds, views);
                                }
                            });
                }
            });
        } else {
            // No cover load is started on this path, so the widget shows only the message until a
            // song is selected.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            updateWidgetViews(service, appWidgetIds, views);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public int getRow() {
        return 1;
    }

    /**
     * Nothing to prepare: the 5x1 has a single layout, whatever the stored size flags say.
     */
    private void initializeLayout(Context context) {
    }
}
