/*
 * Drives the two-row music widget, which adds elapsed time, total time and a progress bar to the
 * song controls. updateWidget pushes fresh views at once and then starts a one-second loop on a
 * Handler. Each tick rebuilds the views through updateViews, starts a new cover load on the UI
 * thread, and re-posts itself only while the service reports playing. Each new call removes the
 * pending tick of the previous loop before posting its own. The cover callback pushes a separate
 * RemoteViews that carries only the image.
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.music.nicatsoftpro.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.images.SongArtLoader;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

public class AppWidget_5x2 extends AppWidgetBase {

    private static AppWidget_5x2 instance;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this instance.
     */
    private Handler handler = new Handler();
    private Runnable updateTask = null;
    /**
     * Static cache read from resources on the first tick; 0 means not yet read.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0;
    /**
     * Cover request from this instance's latest tick, cleared before the next tick starts another.
     */
    private Target<Bitmap> imageTarget;


    public static synchronized AppWidget_5x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x2();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[] {350, 200, 4};
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        if (service == null) {
            return;
        }
        // Remembers the ids last passed to this instance.
        this.widgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }

        // Immediate refresh; the loop below only starts one second later.
        updateViews(service, appWidgetIds);

        // Stop the previous refresh loop before starting a new one
        if (updateTask != null) {
            // Without this, every call would add another self-reposting loop, and the widget would
            // be refreshed several times a second.
            handler.removeCallbacks(updateTask);
        }
        // Update progress music
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    return;
                }
                // While this flag is set, a tick skips all refresh work but still re-posts if
                // playing, so refreshes resume once the flag clears.
                if (!BaseApplication.pauseWidgetUpdates) {
                    updateViews(service, appWidgetIds);

                    final Song song = AppPreferences.getCurrentSong(service);
                    if (imageSize == 0) {
                        imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                    }
                    if (cornerRadius == 0) {
                        cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                    }

                /* Load the album cover async and set it */
                    final Context appContext = service.getApplicationContext();
                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the previous tick's cover request, so at most one load from
                            // this instance is pending at a time.
                            if (imageTarget != null) {
                                Glide.clear(imageTarget);
                            }

                            // A new request is made on every tick, even when the song has not
                            // changed.
                            imageTarget = SongArtLoader.SongRequestBuilder.of(Glide.with(appContext), song)
                                    .setCircleCrop(true).build().build().centerCrop().into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            applyCoverBitmap(null);
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            applyCoverBitmap(resource);
                                        }

                                        private void applyCoverBitmap(Bitmap resource) {
                                            // A fresh RemoteViews with only the cover set; titles,
                                            // times and buttons were pushed by updateViews at the
                                            // start of the tick.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(appContext));
                                            if (resource == null) {
                                                // On failure, the bundled default cover is shown
                                                // instead.
                                                resource = BitmapFactory.decodeResource(appContext.getResources(),
                                                        R.drawable.ic_cover_widget);
                                                views.setImageViewBitmap(R.id.image, resource);
                                            } else {
                                                // Passes cornerRadius once followed by three zeros,
                                                // where the single-row widget passes it twice.
                                                Bitmap newBitmap = createRoundedBitmap(getAlbumDrawable(service.getResources(), resource), imageSize, imageSize, cornerRadius, 0, 0, 0);
                                                views.setImageViewBitmap(R.id.image, newBitmap);
                                            }

                                            updateWidgetViews(service, appWidgetIds, views);
                                        }
                                    });
                        }
                    });
                }

                // Once playback is paused or stopped, the loop ends after this tick, and the next
                // updateWidget call starts it again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.removeCallbacks(updateTask);
        // First tick runs one second after this call; later ticks are re-posted from inside run.
        handler.postDelayed(updateTask, 1000);
    }

    /**
     * Builds and pushes the full text and button state; updateWidget calls it once directly, and
     * the loop calls it again on each tick.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        setClickIntents(service, views);

        final boolean isPlaying = service.isPlaying();

        // Set the titles
        final Song song = AppPreferences.getCurrentSong(service);
        // A cursorId of -1 means no song, so only the message is shown and the controls are
        // hidden.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // With no title and no artist, shuffle, repeat, the times and the progress bar are all
            // left as the layout defines them.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                views.setTextViewText(R.id.text, song.artistName);

                // ShuffleMode
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                // RepeatMode
                int repeatMode = service.getRepeatMode();
                // Modes other than 0, 1 and 2 leave the repeat icon unchanged.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }

                // Time and progress bar of music
                long positionFromService = service.getSongProgressMillis();
                // The end time is formatted from the stored song's duration; the start time comes
                // from the service's current position.
                views.setTextViewText(R.id.endTime, MusicUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, MusicUtils.formatDuration(positionFromService));
                // The bar's maximum is 100, so the value from calculatePercent is shown as a share
                // of 100.
                views.setProgressBar(R.id.pb_playing_song, 100, MusicUtils.calculatePercent(positionFromService, service.getSongDurationMillis()), false);
            }

            // Set correct drawable for pause state
            if (isPlaying) {
                views.setImageViewResource(R.id.button_toggle_play_pause, R.drawable.ic_pause_widget);
            } else {
                views.setImageViewResource(R.id.button_toggle_play_pause, R.drawable.ic_play_widget_active);
            }

            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // Pushed on every tick while the loop runs, so the times and bar advance once a
            // second.
            updateWidgetViews(service, appWidgetIds, views);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            updateWidgetViews(service, appWidgetIds, views);
        }
    }

    @Override
    public int getLayoutId(Context context) {
        // A single fixed layout, whatever the context.
        return R.layout.app_widget_5x2;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x2";
    }

    @Override
    public int getRow() {
        return 2;
    }
}
