/*
 * Static helpers for a music player. They show toasts and dialogs, load artwork with Glide, format
 * durations and share songs or text through chooser intents. They also set a ringtone through
 * MediaStore, build content URIs for files on internal storage or a granted SD card tree, refresh
 * every home-screen widget type, and do small string, colour and locale lookups. The class holds
 * no state except FILE_PROVIDER_AUTHORITY, which every FileProvider call here uses, and the two
 * SharedPreference keys that tie getSdCardUri to getSdCardRelativePath. setAsRingtone writes a
 * system setting, so on API 23 and later it only succeeds once canWriteSettings reports true,
 * after requestWriteSettings if needed.
 */
package com.obralix.music.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Card;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Classic;
import com.obralix.music.pservices.appwidgets.AppWidget_4x2;
import com.obralix.music.pservices.appwidgets.AppWidget_4x5;
import com.obralix.music.pservices.appwidgets.AppWidget_5x1;
import com.obralix.music.pservices.appwidgets.AppWidget_5x2;
import com.obralix.music.pservices.appwidgets.AppWidget_5x5;
import com.obralix.music.ui.custom.glide.model.SongImageModel;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A class contains useful util method in this app
 * <p></p>
 */

public class MusicUtils {

    /** The authority of the app's FileProvider, used for every shared file URI. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.obralix.music.mp3.mp3playerpro.provider";

    /**
     * Builds the dialog but does not show it; the caller adds a title or content and calls show().
     * The only button is OK, and a touch outside the dialog also dismisses it.
     */
    public static MaterialDialog createOkDialog(Context context){
        return  new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(true)
                .positiveText(context.getString(R.string.lbl_ok))
                .build();
    }

    /**
     * Looks up a drawable resource id from its name at runtime in this app's package;
     * getIdentifier returns 0 when no drawable has that name, so callers must check before using
     * the result.
     */
    public static int getDrawableId(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void showToast(Context context, String msg) {
        // A null context returns quietly, so calls made after an Activity has gone do nothing.
        if (context == null){
            return;
        }
        // An empty message shows nothing rather than a blank toast.
        if (!msg.isEmpty()) {
            Toast toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT);
            // Anchors the toast to the bottom edge and lifts it by 80dp, converted to pixels for
            // the screen density.
            toast.setGravity(Gravity.BOTTOM,0,UtilsLib.convertDPtoPixel(context,80));
            toast.show();
        }
    }

    public static void showToast(Context context, int msgId) {
        if (context == null){
            return;
        }
        // Resolves the text through a context wrapped in the saved app locale, so the message
        // follows the language chosen in settings rather than the system one; the toast itself
        // still uses the caller's context.
        Context localeContext = LocaleContextWrapper.wrapSavedLocale(context);
        String message = localeContext.getString(msgId);
        showToast(context, message);
    }

    /**
     * Load app image
     */
    public static void loadImage(Context context, Object url, int defaultResId, ImageView imageView) {
        // Returns without touching imageView when either argument is null, so the view keeps
        // whatever it showed before.
        if (url == null || context == null) {
            return;
        }
        // The same default resource serves as placeholder while loading and as fallback on
        // failure; dontAnimate skips the crossfade and centerCrop fills the view.
        Glide.with(context)
                .load(url)
                .placeholder(defaultResId)
                .error(defaultResId)
                .dontAnimate()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Load song image from specif path
     */

    public static void loadSongImage(Context context, String songFilePath, ImageView imageView){
        try {
            //Glide's caching invalidation is based on loading from a File, and a signature. Given an existing filepath.
            File imageFile = new File(songFilePath);
            // SongImageModel loads the artwork for this audio path, with disk caching off so only
            // the memory cache applies. The signature is built from the file's last-modified time,
            // so after the file changes the key changes and cached art is not reused.
            Glide.with(context)
                    .load(new SongImageModel(songFilePath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.ic_img_song_default)
                    .placeholder(R.drawable.ic_img_song_default)
                    .animate(android.R.anim.fade_in)
                    .signature(new MediaStoreSignature("", imageFile.lastModified(), 0))
                    .into(imageView);
        }catch (Exception e){
            // Any failure, such as a null path making new File throw, is only logged and the view
            // is left as it was.
            DebugLog.loge(e);
        }
    }

    /**
     * Same as the overload above, but the caller chooses the placeholder and error image.
     */
    public static void loadSongImage(Context context, String songFilePath, int defaultImage, ImageView imageView){
        try {
            //Glide's caching invalidation is based on loading from a File, and a signature. Given an existing filepath.
            File imageFile = new File(songFilePath);
            Glide.with(context)
                    .load(new SongImageModel(songFilePath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(defaultImage)
                    .placeholder(defaultImage)
                    .animate(android.R.anim.fade_in)
                    .signature(new MediaStoreSignature("",imageFile.lastModified(),0))
                    .into(imageView);
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * Turns milliseconds into clock text. Under one second, negatives included, the result is
     * "00:00". 65,000 ms gives 1 minute with 5,000 ms left, so "01:05". 3,725,000 ms gives 1 hour,
     * then 2 minutes from the 125,000 ms remainder, then 5 seconds, so "01:02:05". Any exception
     * yields "0".
     */
    public static String formatDuration(long duration) {
        try {
            String durationStr = "0";
            if (duration < 1000) {
                //show 00:00 when duration < 1s
                durationStr = "00:00";
            } else if (duration >= 1000 && duration < 3600000) {
                // the duration is less than 1 hour
                String format = "%02d:%02d";
                long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                // Removes whole minutes first so the seconds count only the remainder within the
                // current minute.
                duration -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                // Uses the device's default locale, so the digits follow that locale's number
                // formatting.
                durationStr = String.format(Locale.getDefault(), format, minutes, seconds);
            } else if (duration >= 3600000) {
                String format = "%02d:%02d:%02d";
                long hours = TimeUnit.MILLISECONDS.toHours(duration);
                // Hours are subtracted before minutes so that minutes stay below 60 in the hour
                // format.
                duration -= TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                duration -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                durationStr = String.format(Locale.getDefault(),
                        format, hours, minutes, seconds);
            }
            return durationStr;
        }catch (Exception ex){
            return "0";
        }
    }

    /**
     * With isToggle true the keyboard is forced open and the window asks to keep it visible. With
     * false it is hidden from the focused view and the window asks to keep it always hidden. A
     * null activity does nothing.
     */
    public static void toggleKeyboard(Activity context, boolean isToggle) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isToggle) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                imm.showSoftInput(context.getCurrentFocus(),InputMethodManager.SHOW_FORCED);
                context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                // Without a focused view there is no window token to hide the keyboard from, so
                // only the window mode is changed.
                if(context.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                }
                context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    /**
     * Finds the MediaStore audio row whose DATA column equals the song's file path and flags it as
     * a ringtone and as music. If at least one row changed, the system default ringtone is pointed
     * at that row. Zero matching rows, or any exception, shows the failure toast instead.
     */
    public static void setAsRingtone(Context context, Song song){
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, song.getData());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

            values.put(MediaStore.Audio.AudioColumns.ARTIST, song.getArtistName());
            values.put(MediaStore.Audio.AudioColumns.DURATION, song.getDuration());
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

            // Works on the external audio table, so only songs indexed there can match the DATA
            // filter.
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            int update = context.getContentResolver().update(
                    uri,
                    values,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{song.getData()});

            // A count of 0 means no indexed row had this path, so the default ringtone is not
            // touched.
            if (update>0){
                // On API 23 and later this write needs the write-settings permission; if it is
                // denied, the exception lands in the catch below and reports failure.
                RingtoneManager.setActualDefaultRingtoneUri(
                        context,
                        RingtoneManager.TYPE_RINGTONE,
                        ContentUris.withAppendedId(
                                uri,
                                song.cursorId));

                MusicUtils.showToast(context,
                        "["+song.getTitle() + "] "+ context.getString(R.string.msg_set_as_ringtone));
            }else {
                MusicUtils.showToast(context,context.getString(R.string.msg_set_as_ringtone_failed));
            }
        } catch (Exception e) {
            MusicUtils.showToast(context,context.getString(R.string.msg_set_as_ringtone_failed));
        }
    }


    public static boolean canWriteSettings(Context context){
        // Before API 23 the write-settings permission is granted at install, so no runtime check
        // is needed.
        if (Build.VERSION.SDK_INT < 23){
            return true;
        }
        if (!Settings.System.canWrite(context)) {
            return false;
        }
        return true;
    }

    /**
     * Opens the system screen where the user grants this package permission to modify system
     * settings.
     */
    public static void requestWriteSettings(Context context){
        // Only an Activity can start for a result; any other context is ignored without error.
        if (context instanceof Activity) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The result comes back to the Activity's onActivityResult with request code 10.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, 10);
        }
    }


    /**
     * Share a song
     * */
    public static void shareSong(Context context,Song song){
        // First tries a FileProvider content URI with a temporary read grant. If that throws, for
        // example when the path is outside the provider's configured roots, it falls back to the
        // raw path parsed as a Uri, sent without a grant flag.
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            Uri songURI = FileProvider.getUriForFile(
                    context,
                    FILE_PROVIDER_AUTHORITY,
                    new File(song.getData()));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, songURI);

            context.startActivity(
                    Intent.createChooser(
                            share,
                            context.getString(R.string.settings_share)));
        } catch (Exception e) {
            // Failures are only printed; if the fallback also fails, nothing is shown to the user.
            ThrowableExtension.printStackTrace(e);
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(song.data));
                share.setType("audio/*");

                context.startActivity(
                        Intent.createChooser(
                                share,
                                context.getString(R.string.settings_share)));
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Sends plain text through the chooser; the subject extra and the chooser title come from the
     * same string resource. Failures are only printed.
     */
    public static void shareText(Context context, String textToShare) {
        try {
            String shareBody;
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            String stringApplicationName = context.getResources().getString(R.string.button_share_key);
            share.putExtra(Intent.EXTRA_SUBJECT, stringApplicationName);
            shareBody = textToShare;
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.button_share_key)));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Get an encrypted string from android id
     *
     * @return md5 string encode from android id
     */
    public static String getHashedAndroidId(Context context) {
        // MD5-hashes the device's ANDROID_ID and returns the 16-byte digest as 32 upper-case hex
        // characters. NoSuchAlgorithmException yields an empty string.
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Get the MD5 hash for the android id
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash depends on that encoding.
            md.update(android_id.getBytes());
            byte[] messageDigest = md.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into its 0–255 value before hex
                // conversion; for example, byte 0x0A gives "a", which the loop pads to "0a" and
                // the final upper-casing turns into "0A".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    // Pad single hex digits with a leading zero so each byte takes two characters
                    h = "0" + h;
                }
                hexString.append(h);
            }
            android_id = hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
            android_id = "";
        }
        return android_id;
    }

    /**
     * Share multi songs
     */
    public static void shareSongs(Context context, List<Song> songList){
        // Shares all songs in one ACTION_SEND_MULTIPLE intent. If any single FileProvider URI
        // fails, the whole list falls back to raw path URIs without a read grant. An empty list
        // still opens the chooser with no streams.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("audio/*");
            ArrayList<Uri> files = new ArrayList<>();
            for (Song song : songList) {
                Uri uri = FileProvider.getUriForFile(
                        context,
                        FILE_PROVIDER_AUTHORITY,
                        new File(song.getData()));
                files.add(uri);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            context.startActivity(
                    Intent.createChooser(
                            intent,
                            context.getString(R.string.settings_share)));
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            try {
                Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
                i.setType("audio/*");
                ArrayList<Uri> files = new ArrayList<>();
                for (Song song : songList) {
                    files.add(Uri.parse(song.getData()));
                }
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                context.startActivity(
                        Intent.createChooser(i,
                                context.getString(R.string.settings_share)));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    public static Uri getFileUri(Context context, String pathOrUrlFile) {
        if (pathOrUrlFile != null && !pathOrUrlFile.isEmpty()) {
            try {
                int intVersionAndroid = Build.VERSION.SDK_INT;
                Uri mUri;
                if (intVersionAndroid <= 23) {
                    mUri = Uri.fromFile(new File(pathOrUrlFile));
                } else {
                    // Android 24 and higher
                    if (StorageUtils.isOnSdCard(context, pathOrUrlFile)) {
                        // May return null when there is no SD card access or the path cannot be
                        // found in the tree; that null is returned as is.
                        mUri = getSdCardUri(context, pathOrUrlFile);
                    } else {
                        mUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(pathOrUrlFile));
                    }
                }

                return mUri;
            } catch (Exception e) {
                DebugLog.loge(e);
                return null;
            }
        }
        return null;
    }


    /**
     * Get SdCard Uri from SharedPreferences
     *
     * @param path : a String file path in SDCard Storage
     * @return Uri for sdcard, else return null
     */
    public static Uri getSdCardUri(Context context, String path) {
        // Returns null without SD card access. Otherwise it opens the saved tree URI and walks the
        // path relative to the card, one segment at a time. For "/storage/extSdCard/Music/a.mp3"
        // with card name "extSdCard", the relative path "Music/a.mp3" leads to findFile("Music")
        // and then findFile("a.mp3").
        if (!StorageUtils.hasSdCardAccess(context))
            return null;
        String relativePath = getSdCardRelativePath(context, path);
        DocumentFile pickedDir = DocumentFile.fromTreeUri(context,
                Uri.parse(SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproTREE_URI", "")));
        if (pickedDir == null)
            return null;
        // An empty relative path means the target is the tree root itself, so the root's URI is
        // returned.
        if (!relativePath.isEmpty()) {
            String[] parts = relativePath.split("\\/");
            for (int i = 0; i < parts.length; i++) {
                DocumentFile nextDirectory = pickedDir.findFile(parts[i]);
                if (nextDirectory == null) {
                    // Any segment not found ends the walk with null rather than a partial URI.
                    return null;
                }
                pickedDir = nextDirectory;
            }
        }
        return pickedDir.getUri();
    }

    /**
     * Get Relative Path of a file
     *
     * @param pathName is a file path
     * @return a String path
     */
    public static String getSdCardRelativePath(Context context, String pathName) {
        // Cuts the path after the saved card name, which defaults to "extSdCard", and then drops
        // the separator that follows. For "/storage/extSdCard/Music/a.mp3" the cut gives
        // "/Music/a.mp3" and the result is "Music/a.mp3". A path that ends at the card name gives
        // an empty string.
        try {
            String externalSdCardName = SharedPreference.
                    getString(context, "com.obralix.music.mp3.mp3playerproSDCARD_NAME", "extSdCard");
            int indexSdCard = pathName.indexOf(externalSdCardName);
            String relativePath = "";
            try {
                // The inner catch keeps an empty relative path if substring throws.
                relativePath = pathName.substring(indexSdCard + externalSdCardName.length()).trim();
            } catch (Exception e) {
            }
            return relativePath.length() > 0 ? relativePath.substring(1).trim() : relativePath;
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * For each of the seven widget providers, asks AppWidgetManager which widget ids are placed on
     * the home screen and, if there are any, sends that provider an explicit
     * ACTION_APPWIDGET_UPDATE broadcast carrying those ids. Providers with no placed widgets get
     * nothing. An exception skips every provider after it.
     */
    public static void updateAllWidgets(Context context) {
        try {
            DebugLog.loge("");
            // The first intent is built before its ids are checked; each later provider gets a new
            // intent so the broadcast targets that class.
            Intent intent = new Intent(context, AppWidget_4x5.class);
            int[] ids = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, AppWidget_4x5.class));
            if (ids != null && ids.length > 0) {
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The ids extra tells the provider's onUpdate which of its instances to redraw.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_4x2.class));
            if (ids != null && ids.length > 0) {
                intent = new Intent(context, AppWidget_4x2.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_4x1_Card.class));
            if (ids != null && ids.length > 0) {
                intent = new Intent(context, AppWidget_4x1_Card.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_4x1_Classic.class));
            if (ids != null && ids.length > 0) {
                intent = new Intent(context, AppWidget_4x1_Classic.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_5x1.class));
            if (ids != null && ids.length > 0) {
                intent = new Intent(context, AppWidget_5x1.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_5x2.class));
            if (ids != null && ids.length > 0) {
                intent = new Intent(context, AppWidget_5x2.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_5x5.class));
            if (ids != null && ids.length > 0) {
                intent = new Intent(context, AppWidget_5x5.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns the progress as a whole percentage, truncated: 30,000 of 240,000 ms gives 12.5,
     * which becomes 12. With a zero total, the double division gives Infinity or NaN, and the cast
     * turns these into Integer.MAX_VALUE or 0.
     */
    public static int calculatePercent(long time, long musicTotalDuration) {
        return (int) (((double) time) / musicTotalDuration * 100);
    }

    public static String getMimeType(String url) {
        String type = null;
        // The extension is taken from the URL text only; the file's contents are not read.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            // The MIME type is looked up from that extension; an unknown extension leaves the
            // result null.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static boolean assignFolderId(String folderPath, List<Folder> folderList, Song tempSong) {
        // Returns false, leaving the song unchanged, for a null or empty path or an empty folder
        // list; otherwise the first folder whose path matches exactly gives the song its id.
        if (folderPath != null && !folderPath.isEmpty() && !folderList.isEmpty()) {
            for (Folder folder : folderList) {
                if (folder.getPath().equals(folderPath)) {
                    tempSong.setFolderId(folder.getId());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resolves both colour resources and spreads them left to right; corner radius 0 keeps the
     * corners square.
     */
    public static GradientDrawable createGradient(Context context, @ColorRes int fromColor, @ColorRes int toColor) {
        int[] gradientArr = new int[2];
        gradientArr[0] = ContextCompat.getColor(context, fromColor);
        gradientArr[1] = ContextCompat.getColor(context, toColor);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT
                , gradientArr);
        gradientDrawable.setCornerRadius(0f);
        return gradientDrawable;
    }

    /**
     * Upper-cases the first character and any character after a space, apostrophe, hyphen or
     * slash, and lower-cases all others. For example, "o'BRIEN-smith" becomes "O'Brien-Smith".
     */
    public static String capitalizeWords(String str) {
        StringBuilder ret = new StringBuilder();
        boolean capitalizeNextChar = true;

        for (char c : str.toCharArray()) {
            char finalC = c;
            if (capitalizeNextChar) {
                finalC = Character.toUpperCase(finalC);
            } else {
                finalC = Character.toLowerCase(finalC);
            }
            ret.append(finalC);
            // The separator test runs on the changed character, which is fine because these four
            // characters have no case.
            capitalizeNextChar = (" '-/".indexOf(finalC) >= 0);
        }
        return ret.toString();
    }

    /**
     * Each CountryCodes entry is read as language, underscore, country. The first entry whose
     * country matches the argument, ignoring case, and whose language is in the supported list
     * gives the result; "pt_BR" with "br" returns "pt" if "pt" is supported. Entries without an
     * underscore are skipped, and no match returns null.
     */
    public static String getLanguageCode(Context context, String countryCode){
        String[] countryCodesArr = context.getResources().getStringArray(R.array.CountryCodes);
        List<String> supportedLanguages = Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));
        for (String currentCountryCode : countryCodesArr) {
            String[] languageCodes = currentCountryCode.split("_");
            if (languageCodes.length > 1) {
                String curCountry = languageCodes[1];
                if (curCountry.equalsIgnoreCase(countryCode)){
                    if (supportedLanguages.contains(languageCodes[0])) {
                        return languageCodes[0];
                    }
                }
            }
        }
        return null;
    }

    /**
     * setTouchModal is not part of the public PopupWindow API, so it is looked up by reflection
     * and made accessible before the call. A null window does nothing, and any reflection failure
     * is only printed, leaving the popup's behaviour unchanged.
     */
    public static void setPopupTouchModal(PopupWindow window, boolean touchable) {
        if (window == null)
            return;
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(window, touchable);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
