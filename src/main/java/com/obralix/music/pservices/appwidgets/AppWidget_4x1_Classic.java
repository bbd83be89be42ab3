/*
 * Renders a one-row player card on the home screen. Each updateWidget call builds a RemoteViews
 * with click intents, title and artist/album text, shuffle, repeat and play/pause icons, and
 * passes it to updateWidgetViews. It then asks Glide for the song's art and pushes the same views
 * again with the cover set. A static counter tags each call so that only the cover belonging to
 * the newest call is applied, and one target field is cleared before each new request. When the
 * stored song has cursorId -1, a message replaces the controls and no art is requested.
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
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.images.SongArtLoader;
import com.utility.DebugLog;

public class AppWidget_4x1_Classic extends AppWidgetBase {
    private static AppWidget_4x1_Classic instance;
    /**
     * Target of the last cover request, kept so that the next request can clear it first.
     */
    private Target<Bitmap> coverTarget;
    /**
     * Counts updates by any instance (the system makes its own for broadcasts); a cover that
     * arrives after a newer update must not push its older views.
     */
    private static int updates;
    /**
     * Zero means the value has not been read yet; it is filled on the first update that has a song
     * and then shared by every instance, since the field is static.
     */
    private static int imageSize = 0;
    /**
     * Follows the same rule as imageSize, caching the card corner radius that is used when
     * rounding the cover.
     */
    private static float cornerRadius = 0;

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized AppWidget_4x1_Classic getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Classic();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{300,80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The large layout is chosen whenever isLargeResolution reports true for this context;
        // otherwise the regular classic layout is used.
        boolean large=isLargeResolution(context);
        if(large){
            return R.layout.app_widget_classic_large;
        }
        return R.layout.app_widget_classic;
    }

    // Update all instances of the app widget 4x1
    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_classic");

        if (service == null) return;

        this.widgetIds = appWidgetIds;
        // Each call takes the next number and captures it for its cover callback. If this call
        // gets 7 and a later call raises updates to 8 before this cover arrives, showCover
        // compares 7 with 8 and drops the result.
        final int update = ++updates;
        final RemoteViews views = new RemoteViews(service.getPackageName(),getLayoutId(service));
        setClickIntents(service, views);
        boolean isPlaying = service.isPlaying();
        final Song song = AppPreferences.getCurrentSong(service);
        // A cursorId of -1 means no song is stored, which leads to the else branch at the end.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // When both title and artist are empty, the whole title block is hidden, and the
            // shuffle and repeat icons below are not set, so they stay as the layout defines them.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);

                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.text, getArtistAlbumText(song));
                // Shuffle mode 1 shows the active icon; any other value shows the inactive one.
                if(service.getShuffleMode()==1){
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                }else{
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatType=service.getRepeatMode();
                // Repeat modes 0, 1 and 2 each pick an icon; any other value leaves the icon
                // untouched.
                if(repeatType==0){
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                }else if(repeatType==1){
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                }else if(repeatType==2){
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }

            // Shows the pause icon while playing and the play icon otherwise; the next and
            // previous icons are set again on every build.
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // This first push shows the text and controls straight away, without waiting for the
            // art; the cover comes in a second push from showCover.
            updateWidgetViews(service, appWidgetIds, views);

            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }

            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            final Context appContext = service.getApplicationContext();
            // The Glide work is deferred through service.post instead of being started inline; the
            // captured views, song and update number travel with the task.
            service.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing the previous target cancels its pending load, so that load can no
                    // longer call showCover.
                    if (coverTarget != null) {
                        Glide.clear(coverTarget);
                    }

                    // Requests the art decoded at imageSize by imageSize, with circle crop and
                    // centerCrop, using the application context so the request is not tied to an
                    // activity.
                    coverTarget = SongArtLoader.SongRequestBuilder.of(Glide.with(appContext), song)
                            .setCircleCrop(true)
                            .build()
                            .build()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    showCover(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                    showCover(bitmap);
                                }

                                private void showCover(Bitmap bitmap) {
                                    // The result is stale because a newer updateWidget has run
                                    // since this request, and that newer call's views must win.
                                    if (update != updates) {
                                        return;
                                    }
                                    if (bitmap == null) {
                                        // The fallback art is decoded from the ic_cover_widget
                                        // drawable each time a load fails.
                                        Bitmap noArt = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, noArt);
                                    } else {
                                        // Scales the art to a square of imageSize and rounds it,
                                        // passing the radius as the first and third corner
                                        // arguments and zero as the other two.
                                        Bitmap scaledRadiusBitmap = createRoundedBitmap(AppWidget_4x1_Classic.this.getAlbumDrawable(appContext.getResources(), bitmap), imageSize, imageSize,cornerRadius,0,cornerRadius,0);
                                        views.setImageViewBitmap(com.utility.R.id.image, scaledRadiusBitmap);
                                    }
                                    // A second push is made once the cover is ready, so every
                                    // cover result of the latest update causes a second update.
                                    updateWidgetViews(service, appWidgetIds, views);
                                }
                            });
                }
            });
        } else {
            // Without a song, the message replaces the controls and no cover is requested.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            updateWidgetViews(service, appWidgetIds, views);
        }
    }

    public int getWidgetType() {
        return 1;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getRow() {
        return 1;
    }
}
