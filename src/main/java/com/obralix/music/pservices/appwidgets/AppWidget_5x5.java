/*
 * Drives the five-row music widget, which shows title, artist text, queue position, progress,
 * shuffle, repeat and play controls with a large cover. Like the two-row widget, updateWidget
 * pushes views at once and then runs a one-second Handler loop that rebuilds the views and reloads
 * the cover, re-posting only while the service is playing. The cover is requested at the screen's
 * shorter side and set without rounding or cropping. It arrives in a separate RemoteViews that
 * carries only the image. No size fields are cached; the size is worked out again on every tick.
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
import com.obralix.music.pservices.util.DisplayUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

public class AppWidget_5x5 extends AppWidgetBase {
    private static AppWidget_5x5 instance;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this instance.
     */
    private Handler handler = new Handler();
    private Runnable updateTask = null;
    /**
     * Cover request from this instance's latest tick, cleared before the next tick starts another.
     */
    private Target<Bitmap> imageTarget;

    public static synchronized AppWidget_5x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x5();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[] {350, 550, 4};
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
            // Removes the pending tick of the earlier loop so that ticks from two loops do not
            // both keep re-posting.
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
                // playing.
                if (!BaseApplication.pauseWidgetUpdates) {
                    updateViews(service, appWidgetIds);

                    final Song song = AppPreferences.getCurrentSong(service);

                /* Load the album cover async and set it */
                    Point screenSize = DisplayUtils.getScreenSize(service);
                    final int imageSize = Math.min(screenSize.x, screenSize.y);
                    final Context appContext = service.getApplicationContext();
                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the previous tick's cover request before a new one is
                            // started.
                            if (imageTarget != null) {
                                Glide.clear(imageTarget);
                            }

                            // No centerCrop here, unlike the smaller widgets; the bitmap goes into
                            // the widget as Glide delivers it.
                            imageTarget = SongArtLoader.SongRequestBuilder.of(Glide.with(appContext), song)
                                    .setCircleCrop(true).build().build().into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            applyCoverBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            applyCoverBitmap(null);
                                        }

                                        private void applyCoverBitmap(Bitmap resource) {
                                            // A fresh RemoteViews with only the cover set; the
                                            // rest of the widget was pushed by updateViews at the
                                            // start of the tick.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(appContext));
                                            if (resource == null) {
                                                // A failed load shows the bundled default cover, and
                                                // a loaded bitmap is set unchanged.
                                                resource = BitmapFactory.decodeResource(appContext.getResources(),
                                                        R.drawable.ic_cover_widget);
                                                views.setImageViewBitmap(R.id.image, resource);
                                            } else {
                                                views.setImageViewBitmap(R.id.image, resource);
                                            }

                                            updateWidgetViews(service, appWidgetIds, views);
                                        }
                                    });
                        }
                    });
                }

                // Once playback is paused or stopped, the loop ends after this tick until
                // updateWidget is called again.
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
            // Here the title and text views are hidden one by one; position, progress, shuffle and
            // repeat are then left as the layout defines them.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.title, View.GONE);
                views.setViewVisibility(R.id.text, View.GONE);
            } else {
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                // One is added to the service's position, so position 2 in a queue of 10 songs
                // shows "3/10".
                int position = service.getPosition() + 1;
                int size = service.getPlayingQueue().size();
                views.setTextViewText(R.id.position, position + "/" + size);
                views.setTextViewText(R.id.text, getArtistAlbumText(song));

                // Progress bar of music
                long positionFromService = service.getSongProgressMillis();
                // Progress is taken from the service, but the duration comes from the stored song;
                // the bar's maximum is 100.
                views.setProgressBar(R.id.pb_playing_song, 100,
                        MusicUtils.calculatePercent(positionFromService, song.duration), false);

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
            }

            // Set correct drawable for pause state
            if (isPlaying) {
                views.setImageViewResource(R.id.button_toggle_play_pause, R.drawable.ic_pause_widget);
            } else {
                views.setImageViewResource(R.id.button_toggle_play_pause, R.drawable.ic_play_widget_active);
            }

            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // Pushed on every tick while the loop runs, so the position and bar stay current.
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
        return R.layout.app_widget_5x5;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x5";
    }

    @Override
    public int getRow() {
        return 5;
    }
}
