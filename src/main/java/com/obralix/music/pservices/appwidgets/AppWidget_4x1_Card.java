/*
 * Renders the 4x1 card widget from the service's play state and the stored current song.
 * getInstance hands out one shared instance. updateWidget builds a single RemoteViews, pushes text
 * and buttons at once, then loads cover art on the UI thread and pushes the same views again when
 * the image arrives or fails. imageSize and cornerRadius are static and read from resources on
 * first use. imageTarget keeps the last art request so the next update can pass it to Glide.clear first.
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
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.images.SongArtLoader;
import com.utility.DebugLog;

public class AppWidget_4x1_Card extends AppWidgetBase {
    private static AppWidget_4x1_Card instance;
    /**
     * A value of 0 means not yet read, so a dimension that resolves to 0 would be re-read on every
     * update.
     */
    private static int imageSize;
    private static float cornerRadius;
    /**
     * Read and replaced only inside the runOnUiThread block, so it changes on the UI thread.
     */
    private Target<Bitmap> imageTarget;
    /**
     * Counts updates by any instance (the system makes its own for broadcasts); a cover that
     * arrives after a newer update must not push its older views.
     */
    private static int updates;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return The shared instance of this class.
     */
    public static synchronized AppWidget_4x1_Card getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Card();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[] {350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The checks run in this order, so a screen matching more than one gets the earliest
        // layout.
        if (isExtraLargeResolution(context)) {
            return R.layout.app_widget_card_note8;
        }
        if (isCompactEnough(context)) {
            return R.layout.app_widget_card_s8;
        }
        if (isLargeResolution(context)) {
            return R.layout.app_widget_card_lager;
        }
        return R.layout.app_widget_card;
    }

    @Override
    public void updateWidget(final MusicService serviceContext, final int[] appWidgetIds) {

        DebugLog.loge("app_widget_4x1_card");

        // A null service returns before appWidgetIds is overwritten, so the previous ids stay.
        if (serviceContext == null) {
            return;
        }
        this.widgetIds = appWidgetIds;
        final int update = ++updates;

        // Initialize the collapsed layout
        final RemoteViews views = new RemoteViews(serviceContext.getPackageName(),
                getLayoutId(serviceContext));
        setClickIntents(serviceContext, views);

        // Check if music is playing
        final boolean isPlaying = serviceContext.isPlaying();

        final Song song = AppPreferences.getCurrentSong(serviceContext);
        // A cursorId of -1 counts as no current song, and the else branch then shows
        // msg_no_selected_song and hides the controls.
        if (song.cursorId != -1) {
            // Update the play/pause button
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // The titles hide only when both title and artist are empty, so one empty field still
            // shows the block.
            if (TextUtils.isEmpty(song.title)
                    && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, getArtistAlbumText(song));
            }
            views.setImageViewResource(R.id.button_toggle_play_pause,
                    isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);
            // This first push shows text and buttons without waiting for the art. The callback
            // later pushes this same views object, so the second push keeps them.
            updateWidgetViews(serviceContext, appWidgetIds, views);

            // Update the cover art
            if (imageSize == 0) {
                imageSize = serviceContext.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
            }

            if (cornerRadius == 0) {
                cornerRadius = serviceContext.getResources().getDimension(R.dimen.app_widget_card_radius);
            }
            final Context context = serviceContext.getApplicationContext();
            serviceContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The previous target goes to Glide.clear before a new one is stored, so the field
                    // only ever holds the latest request.
                    if (imageTarget != null) {
                        Glide.clear(imageTarget);
                    }

                    // setCircleCrop(true) becomes the animate argument of loadSongImage, so the
                    // art comes from a SongImageModel over song.data, and the target asks for
                    // imageSize by imageSize.
                    imageTarget = SongArtLoader.SongRequestBuilder.of(Glide.with(context), song)
                            .setCircleCrop(true)
                            .build()
                            .build()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // A failed load calls setCoverBitmap(null), which shows the
                                    // bundled ic_cover_widget icon.
                                    super.onLoadFailed(e, errorDrawable);
                                    setCoverBitmap(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    setCoverBitmap(resource);
                                }

                                private void setCoverBitmap(Bitmap bitmap) {
                                    if (update != updates) {
                                        return;
                                    }
                                    if (bitmap == null) {
                                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                                R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, icon);
                                    } else {
                                        // cornerRadius fills the first and third radius arguments,
                                        // and 0 fills the second and fourth.
                                        Bitmap roundBitmap = createRoundedBitmap(
                                                getAlbumDrawable(context.getResources(), bitmap),
                                                imageSize,
                                                imageSize,
                                                cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, roundBitmap);
                                    }
                                    // This runs after both success and failure, so every finished
                                    // load of the latest update leads to a second push.
                                    updateWidgetViews(serviceContext, appWidgetIds, views);
                                }
                            });
                }
            });
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            updateWidgetViews(serviceContext, appWidgetIds, views);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_card";
    }

    public int getWidgetType() {
        return 1;
    }

    @Override
    public int getRow() {
        return 1;
    }
}
