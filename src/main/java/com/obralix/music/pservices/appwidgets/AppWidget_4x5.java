/*
 * Drives the largest player widget, which adds the queue position and a cover sized to the screen
 * to the controls, times and progress bar. updateWidget calls buildViews once to push the
 * controls, then replaces any pending refresh task with one that fires one second later and
 * repeats every second while the service is playing. Each tick, unless
 * BaseApplication.pauseWidgetUpdates is set, rebuilds the controls and starts a new Glide request
 * for the current song's art, clearing the previous target first. It then pushes a separate
 * RemoteViews that holds only the cover. The cover is therefore first requested on the first tick,
 * not in updateWidget itself.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import com.obralix.music.pservices.util.DisplayUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

public class AppWidget_4x5 extends AppWidgetBase {
    private static AppWidget_4x5 instance;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the widget, and every tick runs there.
     */
    private Handler handler;
    /**
     * The latest scheduled tick, removed before a replacement is posted.
     */
    private Runnable refreshTask;
    /**
     * Shared between ticks; each tick clears it before starting a new load.
     */
    private Target<Bitmap> coverTarget;

    public AppWidget_4x5() {
        super();
        handler = new Handler();
        refreshTask = null;
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized AppWidget_4x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x5();
        }
        return instance;
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_big_4x5");

        if (service == null) return;

        this.widgetIds = appWidgetIds;

        // A null handler is replaced before the loop below schedules on it.
        if (handler == null)
            handler = new Handler();

        // Pushes the controls at once; the cover waits for the first tick.
        buildViews(service, appWidgetIds);

        // Stop the previous refresh loop before starting a new one
        if (refreshTask != null) {
            // Without this removal, each updateWidget would add another one-second loop, and each
            // loop would start its own cover loads.
            handler.removeCallbacks(refreshTask);
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null)
                    return;

                // While the flag is set, both the rebuild and the cover request are skipped, but
                // the loop still reschedules while playing.
                if (!BaseApplication.pauseWidgetUpdates) {
                    buildViews(service, appWidgetIds);

                    // The song is read fresh on each tick, so after a track change the new art is
                    // requested within about a second.
                    final Song song = AppPreferences.getCurrentSong(service);
                    Point size = DisplayUtils.getScreenSize(service);
                    // The shorter screen side becomes the square target size. A 1080 by 2340
                    // screen gives 1080, so Glide decodes a 1080 by 1080 bitmap.
                    final int squared = Math.min(size.x, size.y);
                    final Context appContext = service.getApplicationContext();
                    service.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the load started by the previous tick, so a slow earlier
                            // load cannot deliver after a newer one has begun.
                            if (coverTarget != null) {
                                Glide.clear(coverTarget);
                            }

                            // Unlike the smaller widgets, no centerCrop is applied, and the result
                            // is set below without rounding.
                            coverTarget = SongArtLoader.SongRequestBuilder.of(Glide.with(appContext), song)
                                    .setCircleCrop(true)
                                    .build()
                                    .build()
                                    .into(new SimpleTarget<Bitmap>(squared, squared) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                            showCover(bitmap);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            // A failure still pushes the placeholder, so an
                                            // earlier cover does not stay after a song change.
                                            showCover(null);
                                        }

                                        private void showCover(Bitmap bitmap) {
                                            // Builds a fresh RemoteViews that carries only the
                                            // cover image, separate from the views that buildViews
                                            // sends.
                                            RemoteViews views = new RemoteViews(service.getPackageName(),
                                                    getLayoutId(service));

                                            if (bitmap == null) {
                                                views.setImageViewBitmap(com.utility.R.id.image, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget));
                                            } else {
                                                views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                            }
                                            updateWidgetViews(service, appWidgetIds, views);
                                        }
                                    });
                        }
                    });
                }

                // The task reschedules itself only while playing. Once playback stops, the loop
                // ends after this tick and starts again on the next updateWidget call.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.removeCallbacks(refreshTask);
        // The first tick, and with it the first cover request, comes one second after this call.
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{250,350, 4};
    }

    // Build view of the widget
    private void buildViews(MusicService service, int[] appWidgetIds) {
        if (service == null) return;

        // Build the widget update
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        setClickIntents(service, views);

        boolean isPlaying = service.isPlaying();
        final Song song = AppPreferences.getCurrentSong(service);

        // A cursorId of -1 means no song is stored; the else branch then shows the message instead
        // of the controls.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Only the title and text views are hidden here. The position, times, progress bar,
            // shuffle and repeat icons are not set in this case.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                // Set the title and the artist
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The zero-based position is shown as one-based against the queue size; position 0
                // in a 12-song queue shows "1/12".
                views.setTextViewText(R.id.position, (service.getPosition() + 1) + "/" + service.getPlayingQueue().size());
                views.setTextViewText(com.utility.R.id.text, getArtistAlbumText(song));

                int progress = service.getProgress();
                views.setTextViewText(R.id.endTime,
                        MusicUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime,
                        MusicUtils.formatDuration(progress));
                // The percentage is taken against song.duration with a maximum of 100, so a result
                // of 50 fills half the bar.
                views.setProgressBar(R.id.pb_playing_song, 100,
                        MusicUtils.calculatePercent(progress, song.duration), false);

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


            // Shows the pause icon while playing and the play icon otherwise.
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // Update the app widget
            updateWidgetViews(service, appWidgetIds, views);

        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            updateWidgetViews(service, appWidgetIds, views);
        }
    }

    @Override
    public int getLayoutId(Context context) {
        // A single layout is used whatever the resolution, unlike the other sizes, which check
        // isLargeResolution.
        return R.layout.app_widget_big;
    }

    public int getWidgetType() {
        return 5;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getRow() {
        return 5;
    }
}
