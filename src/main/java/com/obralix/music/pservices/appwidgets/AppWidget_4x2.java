/*
 * Drives a two-row player widget that adds elapsed time, total time and a progress bar to the
 * track controls. updateWidget pushes the control views through buildViews, then asks Glide for
 * the current song's art and pushes a separate RemoteViews that holds only the rounded cover. It
 * also restarts a refresh loop on a Handler: one second later, and every second after that while
 * the service reports playing, buildViews runs again so the timer and bar move forward, unless
 * BaseApplication.pauseWidgetUpdates is set. At most one loop per instance is pending, because the
 * previous task is removed before a new one is posted. The image size and corner radius are cached
 * in static fields on first use.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.music.nicatsoftpro.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.images.SongArtLoader;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

public class AppWidget_4x2 extends AppWidgetBase {
    private static AppWidget_4x2 instance;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the widget, and refresh ticks run there.
     */
    private Handler handler;
    /**
     * The currently scheduled tick, kept so that the next updateWidget can remove it before
     * posting its own.
     */
    private Runnable refreshTask;
    private Target<Bitmap> coverTarget;
    /**
     * Zero means the value has not been read yet; the first update fills it from
     * app_widget_small_image_size and every instance reuses it.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0;

    // Initialize this widget
    public AppWidget_4x2() {
        super();
        handler = new Handler();
        refreshTask = null;
    }

    // Get the instance of the widget
    public static synchronized AppWidget_4x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x2();
        }
        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        boolean large=isLargeResolution(context);
        if(large){
            return R.layout.app_widget_small_large;
        }
        return R.layout.app_widget_small;
    }

    // Update all instances of the app widget 4x2
    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        if (service == null) return;

        this.widgetIds = appWidgetIds;

        // A null handler is replaced before use, because both the cover flow below and the refresh
        // loop depend on it.
        if (handler == null)
            handler = new Handler();

        // Pushes text, controls and progress at once; the cover follows later in its own push.
        buildViews(service, appWidgetIds);

        // The art is requested for this song whether or not its cursorId is -1.
        final Song song = AppPreferences.getCurrentSong(service);

        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }

        if (cornerRadius == 0) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }

        final Context appContext = service.getApplicationContext();
        service.post(new Runnable() {
            @Override
            public void run() {
                // Cancels the previous cover load. There is no update counter here, so this clear
                // is what stops an older load from overwriting a newer cover.
                if (coverTarget != null) {
                    Glide.clear(coverTarget);
                }

                // Requests the art decoded at imageSize by imageSize, with circle crop and
                // centerCrop, through the application context.
                coverTarget = SongArtLoader.SongRequestBuilder.of(Glide.with(appContext), song)
                        .setCircleCrop(true)
                        .build()
                        .build()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // A failure still pushes the placeholder, so an earlier cover does
                                // not stay after a song change.
                                showCover(null);
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                showCover(bitmap);
                            }

                            private void showCover(Bitmap bitmap) {
                                // Builds a fresh RemoteViews that carries only the cover image,
                                // separate from the views that buildViews sends.
                                RemoteViews views = new RemoteViews(service.getPackageName(),
                                        getLayoutId(service));

                                if (bitmap == null) {
                                    views.setImageViewBitmap(com.utility.R.id.image, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget));
                                } else {
                                    // Only the first corner argument gets the radius; the other
                                    // three are zero.
                                    views.setImageViewBitmap(com.utility.R.id.image, createRoundedBitmap(AppWidget_4x2.this.getAlbumDrawable(service.getResources(), bitmap), imageSize, imageSize, cornerRadius, 0, 0, 0));
                                }

                                updateWidgetViews(service, appWidgetIds, views);
                            }

                        });
            }
        });

        // Stop the previous refresh loop before starting a new one
        if (refreshTask != null) {
            // Without this removal, each updateWidget would add another one-second loop, and the
            // widget would be rebuilt several times per second.
            handler.removeCallbacks(refreshTask);
        }

        // Initialize the handler to update the widget every 1s for the progression bar
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null)
                    return;

                // While the flag is set, the rebuild is skipped but the loop keeps its schedule,
                // so updates start again on the first tick after the flag clears.
                if (!BaseApplication.pauseWidgetUpdates) {
                    buildViews(service, appWidgetIds);
                }

                // The task reschedules itself only while playing. Once playback stops, the loop
                // ends after this tick and starts again on the next updateWidget call.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.removeCallbacks(refreshTask);
        // The first tick comes one second after this call rather than at once, because buildViews
        // has already run above.
        handler.postDelayed(refreshTask, 1000);
    }
    @Override
    protected int[] getBlurParams() {
        return new int[]{250,200, 4};
    }

    // Build view of the widget.
    private void buildViews(MusicService service, int[] appWidgetIds) {
        // Builds the full control view from the stored song and the service state, then pushes it.
        // It runs once per updateWidget and again on each refresh tick.
        DebugLog.loge("app_widget_small_4x2");

        if (service == null) return;

        this.widgetIds = appWidgetIds;
        // Build the widget update
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        setClickIntents(service, views);

        // The song is read fresh on every call, so ticks follow track changes.
        final Song song = AppPreferences.getCurrentSong(service);
        boolean isPlaying = service.isPlaying();
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // When both title and artist are empty, the title block is hidden and the shuffle,
            // repeat, time and progress views below are not set.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                // Set the title and the artist
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, song.artistName);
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

                // The end time shows song.duration, while the bar's percentage is taken against
                // service.getDuration().
                int progress = service.getProgress();
                views.setTextViewText(R.id.endTime,
                        MusicUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime,
                        MusicUtils.formatDuration(progress));
                // The bar's maximum is 100, so a percentage of 50 from calculatePercent fills half
                // of it.
                views.setProgressBar(R.id.pb_playing_song, 100,
                        MusicUtils.calculatePercent(progress, service.getDuration()), false);
            }

            // Shows the pause icon while playing and the play icon otherwise.
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // Update the app widget
            updateWidgetViews(service, appWidgetIds, views);

        } else {
            // Without a song, the message replaces the controls.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            updateWidgetViews(service, appWidgetIds, views);
        }
    }

    public int getWidgetType() {
        return 2;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getRow() {
        return 2;
    }
}
