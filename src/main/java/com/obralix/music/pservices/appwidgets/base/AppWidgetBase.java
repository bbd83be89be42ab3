/*
 * Serves as the base for the app's home-screen music widgets. It saves each widget's reported
 * maximum height per row count in shared preferences and turns it into size tiers. It also builds
 * RemoteViews with click intents and a themed, blurred background, and pushes them through
 * AppWidgetManager. Subclasses supply the name, row count and layout, and render the current song
 * in updateWidget. A system update runs updateWidgets, which pushes a placeholder or hint, calls
 * the subclass when the player service exists, and then broadcasts the ids for runtime receivers.
 * Service state changes arrive through onServiceAction.
 */
package com.obralix.music.pservices.appwidgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.WidgetBlurStore;
import com.obralix.music.pservices.util.BlurBitmapFactory;
import com.obralix.music.pservices.util.DisplayUtils;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

/**
 * Subclasses must return a row count of 1 to 4 from getRow; any other value saves no height, and
 * every size check then returns false.
 */
public abstract class AppWidgetBase extends AppWidgetProvider {

    protected int[] widgetIds;

    abstract public String getWidgetName();

    /**
     * The row count selects which stored-height key and which thresholds apply in the resize
     * handler and the three size checks.
     */
    abstract public int getRow();

    /**
     * The layout resource that onReceive and updateWidgets inflate into a fresh RemoteViews.
     */
    abstract public int getLayoutId(Context context);

    /**
     * Renders the song-specific content; it is called from onServiceAction and, when the player
     * service is set, at the end of updateWidgets.
     */
    abstract public void updateWidget(final MusicService service, int[] appWidgetIds);

    /**
     * Runs when the host resizes a widget. The saved height feeds isCompactEnough,
     * isLargeResolution and isExtraLargeResolution on later redraws, so it is written before all
     * widgets are refreshed.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Preferences and the refresh use the context wrapped with the saved locale, so redrawn
        // text follows the app's chosen language.
        Context localizedContext = LocaleContextWrapper.wrapSavedLocale(context);

        // The options bundle holds boxed values, which these casts unbox; the host reports the
        // sizes in dp.
        int curMaxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int curMaxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Store the new height for this widget's row count and flag large resolution
        if (getRow() == 1) {
            // Each row count has one key, so resizing one two-row widget changes the height shared
            // by every provider whose getRow is 2. The large threshold here matches
            // isLargeResolution: a one-row widget reported at 110 dp stores 110 and sets the flag
            // true, while 95 sets it false.
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW", curMaxHeight);
            if (curMaxHeight >= 100) {
                setLargeResolution(localizedContext, true);
            } else {
                setLargeResolution(localizedContext, false);
            }
        } else if (getRow() == 2) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW", curMaxHeight);
            if (curMaxHeight >= 224) {
                setLargeResolution(localizedContext, true);
            } else {
                setLargeResolution(localizedContext, false);
            }
        } else if (getRow() == 3) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW", curMaxHeight);
            if (curMaxHeight >= 345) {
                setLargeResolution(localizedContext, true);
            } else {
                setLargeResolution(localizedContext, false);
            }
        } else if (getRow() == 4) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", curMaxHeight);
            if (curMaxHeight >= 468) {
                setLargeResolution(localizedContext, true);
            } else {
                setLargeResolution(localizedContext, false);
            }
        }

        // Update all widgets
        MusicUtils.updateAllWidgets(localizedContext);

        // Logs the reported size so the thresholds can be checked against real hosts.
        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("row: " + getRow());
        DebugLog.loge("maxWidth: " + curMaxWidth);
        DebugLog.loge("maxHeight: " + curMaxHeight);
        DebugLog.loge("---------------");
    }

    /**
     * Reads the height saved for this row count. The default of 1, used when no resize has been
     * seen, is below every threshold, so such a widget is not compact unless the model check
     * matches. For two rows, 198 dp counts as compact but not large, which needs 224.
     */
    protected boolean isCompactEnough(Context context) {
        // For one and two rows, a model starting with the listed prefix is always treated as
        // compact, whatever height is stored.
        String DEVICE = Build.MODEL;
        if (getRow() == 1) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return curMaxHeight >= 89 || DEVICE.startsWith("SM-G950F");
        } else if (getRow() == 2) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return curMaxHeight >= 198 || DEVICE.startsWith("SM-G950F");
        } else if (getRow() == 3) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return curMaxHeight >= 308;
        } else if (getRow() == 4) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return curMaxHeight >= 417;
        }
        return false;
    }

    /**
     * Uses the same thresholds as when LARGE_RESOLUTION is written, but recomputes the result from
     * the stored height for this provider's row count instead of reading the shared flag.
     */
    protected boolean isLargeResolution(Context context) {
        if (getRow() == 1) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return curMaxHeight >= 100;
        } else if (getRow() == 2) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return curMaxHeight >= 224;
        } else if (getRow() == 3) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return curMaxHeight >= 345;
        } else if (getRow() == 4) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return curMaxHeight >= 468;
        }
        return false;
    }

    /**
     * This is the highest tier, and each of its thresholds is above the large and compact ones. An
     * extra-large widget is therefore also large and compact; for three rows, 415 ≥ 345 ≥ 308.
     */
    protected boolean isExtraLargeResolution(Context context) {
        if (getRow() == 1) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return curMaxHeight >= 125;
        } else if (getRow() == 2) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return curMaxHeight >= 270;
        } else if (getRow() == 3) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return curMaxHeight >= 415;
        } else if (getRow() == 4) {
            int curMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return curMaxHeight >= 560;
        }
        return false;
    }

    /**
     * The base class first dispatches the standard update, resize and delete callbacks. Any
     * broadcast that also carries a single widget id then redraws only that widget's blurred
     * background, into a new RemoteViews built from the layout.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            // The 0 fallback never applies here, because hasExtra has already confirmed that the
            // id is present.
            int idWidget = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            DebugLog.loge(getWidgetName() + " - idWidget: " + idWidget);
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
            applyBlur(context, views, idWidget);
        }
    }

    /**
     * True when the host holds at least one instance of this concrete provider class.
     */
    public boolean hasWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, this.getClass())).length > 0;
    }

    /**
     * Renders the given widgets at once, then broadcasts the widget name and ids so a component
     * registered for that action can redraw them with live playback data.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        updateWidgets(context, appWidgetIds);

        Intent intent = new Intent("com.obralix.music.mp3.mp3playerpro.appwidgetupdate");
        intent.putExtra("com.obralix.music.mp3.mp3playerproapp_widget_name", getWidgetName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Delivers only to receivers registered at runtime, so this broadcast starts no
        // manifest-declared receiver.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Does nothing when no instance of this provider is placed, and ignores every action except
     * the six listed state changes.
     */
    public void onServiceAction(final MusicService service, final String action) {
        // The service doubles as the Context used to look up this provider's ids.
        int[] appWidgetIds = getWidgetIds(service);
        if (appWidgetIds.length > 0) {
            if ("com.obralix.music.mp3.mp3playerpro.themechanged".equals(action)
                    || "com.obralix.music.mp3.mp3playerpro.mediastorechanged".equals(action)
                    || "com.obralix.music.mp3.mp3playerpro.metachanged".equals(action)
                    || "com.obralix.music.mp3.mp3playerpro.playstatechanged".equals(action)
                    || "com.obralix.music.mp3.mp3playerpro.shufflemodechanged".equals(action)
                    || "com.obralix.music.mp3.mp3playerpro.repeatmodechanged".equals(action)) {
                // Update the current widgets
                updateWidget(service, appWidgetIds);
            }
        }
    }

    /**
     * With ids, only those instances are replaced; with null, every instance of this provider
     * class gets the same views. Exceptions from the manager are caught here and not passed on to
     * callers.
     */
    protected void updateWidgetViews(final Context context, int[] appWidgetIds, RemoteViews views) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()), views);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the ids of all placed instances of this provider class; the array is empty when none
     * is placed, which onServiceAction checks.
     */
    protected int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, this.getClass()));
    }

    /**
     * Builds an explicit intent that sends a control action to the given service component. From
     * Android O onward it uses a foreground-service pending intent, because background service
     * starts are limited there. Every button uses request code 0, and the intents stay distinct
     * because intent matching compares the action string.
     */
    protected PendingIntent getServicePendingIntent(Context context, String action, final ComponentName componentName) {
        Intent intent = new Intent(action);
        intent.setComponent(componentName);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent, 0);
        } else {
            return PendingIntent.getService(context, 0, intent, 0);
        }
    }

    /**
     * Rasterizes a drawable at its intrinsic size times scale, truncated to whole pixels; a 24×24
     * px drawable at 1.5 becomes 36×36. RemoteViews receives bitmaps through setImageViewBitmap,
     * so tinted drawables must be drawn into one first.
     */
    protected static Bitmap drawableToBitmap(Drawable drawable, float scale) {
        Bitmap bitmap = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Falls back to the bundled default album art when no cover bitmap is available.
     */
    protected Drawable getAlbumDrawable(Resources res, Bitmap bitmap) {
        if (bitmap == null) {
            // missing album cover
            return res.getDrawable(R.drawable.ic_img_album_default);
        } else {
            return new BitmapDrawable(res, bitmap);
        }
    }

    /**
     * Joins artist and album with a bullet separator, added only when both are non-empty. An
     * artist of "A" with an empty album gives "A", with no trailing separator.
     */
    protected String getArtistAlbumText(Song song) {
        final StringBuilder mInfo = new StringBuilder();
        mInfo.append(song.artistName);
        if (!TextUtils.isEmpty(song.artistName) && !TextUtils.isEmpty(song.albumName))
            mInfo.append(" • ");
        mInfo.append(song.albumName);
        return mInfo.toString();
    }

    /**
     * Draws the drawable into a width×height bitmap, then paints a rounded-rect path onto a
     * second, transparent bitmap using the first as a shader, so pixels outside the corners stay
     * transparent. Returns null for a null drawable. Radii are in pixels and run clockwise from
     * top-left.
     */
    protected static Bitmap createRoundedBitmap(Drawable drawable, int width, int height,
                                                float tl, float tr, float br, float bl) {
        if (drawable == null) {
            return null;
        }

        Bitmap rBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rBitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas outputCanvas = new Canvas(output);

        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(rBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // Anti-aliasing smooths the curved edges of the corners against the transparent
        // background.
        paint.setAntiAlias(true);
        Path path = createRoundedRectPath(new RectF(0, 0, width, height), tl, tr, br, bl);
        outputCanvas.drawPath(path, paint);

        return output;
    }

    /**
     * Traces the outline clockwise, starting just right of the top-left corner, with each corner a
     * quadratic curve. For a 100×50 rect with every radius at 10, the top edge runs from x=10 to
     * x=90 and the right edge from y=10 to y=40.
     */
    protected static Path createRoundedRectPath(RectF rectF, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        Path path = new Path();
        float tl = topLeft, tr = topRight, br = bottomRight, bl = bottomLeft;   // Negative radii are treated as zero
        if (tl < 0) {
            tl = 0;
        }
        if (tr < 0) {
            tr = 0;
        }
        if (br < 0) {
            br = 0;
        }
        if (bl < 0) {
            bl = 0;
        }
        path.moveTo(rectF.left + tl, rectF.top); //top left
        path.lineTo(rectF.right - tr, rectF.top); // top right
        // Each curve's control point is the rectangle's true corner, so a radius of 0 collapses
        // the curve to a point and leaves a square corner.
        path.quadTo(rectF.right, rectF.top, rectF.right, rectF.top + tr); //angle top right
        path.lineTo(rectF.right, rectF.bottom - br); //bottom right
        path.quadTo(rectF.right, rectF.bottom, rectF.right - br, rectF.bottom); //angle bottom right
        path.lineTo(rectF.left + bl, rectF.bottom); //bottom left
        path.quadTo(rectF.left, rectF.bottom, rectF.left, rectF.bottom - bl);//angle bottom left
        path.lineTo(rectF.left, rectF.top + tl); //top left
        path.quadTo(rectF.left, rectF.top, rectF.left + tl, rectF.top);
        path.close();
        return path;
    }

    //
    // Widget Background Blur
    //

    /**
     * Background bitmap parameters
     *
     * @return the two values passed to the bitmap factory, then the corner radius in dp
     */
    protected int[] getBlurParams() {
        // Subclasses can override this to change the factory inputs or the corner radius.
        // applyBlur passes index 2 through UtilsLib.convertDPtoPixel before using it as the
        // gradient's corner radius.
        return new int[]{200, 50, 4};
    }

    /**
     * Reuses one RemoteViews for every id; each call sets a new background bitmap and pushes it to
     * that single widget.
     */
    protected void applyBlurToAll(final MusicService context, RemoteViews views, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            applyBlur(context, views, appWidgetIds[i]);
        }
    }

    /**
     * Looks up the blur settings for this widget id and builds the theme's start-to-end gradient.
     * It rounds the corners only when that widget's setting asks for it and applies the opacity.
     * It then renders the gradient through the blur factory into the background image and pushes
     * it to this widget alone.
     */
    protected void applyBlur(final Context context, RemoteViews views, int appWidgetId) {
        //Create image blur for widget
        WidgetBlur blur = WidgetBlurStore.getInstance().getWidgetBlur(context, appWidgetId);
        ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
        GradientDrawable gradientDrawable = MusicUtils.createGradient(context, themeColors.startColor, themeColors.endColor);
        if (blur.isRound) {
            gradientDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getBlurParams()[2]));
        }
        // Opacity is a 0–1 fraction scaled to alpha 0–255; 0.6 gives Math.round(153.0), which is
        // 153.
        gradientDrawable.setAlpha(Math.round(255 * blur.opacity));
        // Corners and alpha are set on the gradient before this call, so the blurred bitmap is
        // rendered with them; the first two blur params go to the factory unchanged.
        views.setImageViewBitmap(R.id.iv_background, BlurBitmapFactory.createBlurredBitmap(context, getBlurParams()[0], getBlurParams()[1], gradientDrawable));
        updateWidgetViews(context, new int[]{appWidgetId}, views);

        DebugLog.loge("\n---\nName: " + getWidgetName() + "\nOpacity: " + blur.opacity + "\n---");
    }

    //
    // Updates
    //

    protected void updateWidgets(final Context context, int[] appWidgetIds) {
        // Starts from a fresh RemoteViews, and each push below replaces the widget's views with
        // this set.
        final RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Set the click listeners
        setClickIntents(context, views);

        // Show a hint when no song is selected, otherwise default controls and image
        Song currentSong = AppPreferences.getCurrentSong(context);
        // A cursorId of -1 means no song is saved. Only the hint is shown, and tapping it opens
        // the main screen through the intent set in setClickIntents.
        if (currentSong.cursorId == -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            // Update the appwidget
            updateWidgetViews(context, appWidgetIds, views);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // Titles stay hidden, and play, next and previous use default icons tinted with the
            // secondary text color until a subclass fills in the song. Pushing this placeholder
            // first means the controls appear even when no player service is set.
            views.setViewVisibility(R.id.media_titles, View.GONE);
            // This image id comes from the utility library's R class, not the app's.
            views.setImageViewResource(com.utility.R.id.image, R.drawable.ic_img_album_default);
            views.setImageViewBitmap(R.id.button_next,
                    drawableToBitmap(DisplayUtils.tintDrawable(context, R.drawable.ic_skip_next_white_24dp,
                            MaterialValueHelper.getSecondaryTextColor(context, false)), 1.0f));
            views.setImageViewBitmap(R.id.button_prev,
                    drawableToBitmap(DisplayUtils.tintDrawable(context, R.drawable.ic_skip_previous_white_24dp,
                            MaterialValueHelper.getSecondaryTextColor(context, false)), 1.0f));
            views.setImageViewBitmap(R.id.button_toggle_play_pause,
                    drawableToBitmap(DisplayUtils.tintDrawable(context, R.drawable.ic_play_arrow_white_24dp,
                            MaterialValueHelper.getSecondaryTextColor(context, false)), 1.0f));
            updateWidgetViews(context, appWidgetIds, views);
            // Let the subclass render the current song
            if (MusicPlayer.service != null) {
                updateWidget(MusicPlayer.service, appWidgetIds);
            }
        }
    }

    /**
     * Taps on the content area or on the hint open MainActivity, clearing the activities above it
     * or starting a new task. Prev, play/pause, next, shuffle and repeat each send their action
     * string to MusicService. updateWidgets calls this for every new RemoteViews, because a
     * replacing update keeps only the handlers set on it.
     */
    protected void setClickIntents(Context context, RemoteViews views) {
        final ComponentName serviceName = new ComponentName(context, MusicService.class);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.fr_content_widget, pendingIntent);
        views.setOnClickPendingIntent(R.id.msg_no_selected_song, pendingIntent);

        views.setOnClickPendingIntent(R.id.button_prev,
                getServicePendingIntent(context, "com.obralix.music.mp3.mp3playerpro.rewind", serviceName));
        views.setOnClickPendingIntent(R.id.button_toggle_play_pause,
                getServicePendingIntent(context, "com.obralix.music.mp3.mp3playerpro.togglepause", serviceName));
        views.setOnClickPendingIntent(R.id.button_next,
                getServicePendingIntent(context, "com.obralix.music.mp3.mp3playerpro.skip", serviceName));

        views.setOnClickPendingIntent(R.id.ib_shuffle,
                getServicePendingIntent(context, "com.obralix.music.mp3.mp3playerpro.shuffle", serviceName));
        views.setOnClickPendingIntent(R.id.ib_repeat,
                getServicePendingIntent(context, "com.obralix.music.mp3.mp3playerpro.repeat", serviceName));
    }

    /**
     * This is one flag shared by every widget size, and the widget resized last decides its value.
     * isLargeResolution instead checks the height stored for each row count.
     */
    public static void setLargeResolution(Context context, boolean flag) {
        SharedPreference.setBoolean(context, "LARGE_RESOLUTION", flag);
    }
}
