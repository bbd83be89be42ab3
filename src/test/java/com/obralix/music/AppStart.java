/*
 * Starts the app the way a launcher would, with two songs in the test library, and captures the
 * first screen. It waits until the song list shows both songs. It then draws the window into a PNG
 * and checks both the image and the row count.
 */
package com.obralix.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.music.nicatsoftpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the manifest's application (Robolectric creates it), then the launcher activity the
 * PackageManager names, idled past the splash, with its screen saved to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Permissions are granted before the activity is built, so any check made during setup
        // already sees them.
        shadowOf(TestLibrary.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These two songs are the two rows the final assertion expects.
        TestLibrary.addSong("Rock", "Morning Light", "Ann Lee", "First Album", 200000, 10);
        TestLibrary.addSong("Jazz", "Blue Evening", "Bob Ray", "Night Songs", 185000, 20);
        TestLibrary.musicService(200000);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestLibrary.app().getPackageName());
        // The first match of the launcher query is used; an empty result throws here.
        ResolveInfo launcher = TestLibrary.app().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The media scan runs on a background thread; let its result reach the song list.
        RecyclerView songs = activity.findViewById(R.id.rv_songs);
        // At most 200 rounds of 20 ms real sleep plus 20 ms of looper time, about 4 s each way.
        // The sleep gives the background thread wall-clock time, and the idle runs whatever it
        // posted. The loop stops early once two rows exist.
        for (int i = 0; i < 200 && songs.getChildCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One assert covers both the non-empty PNG and exactly two rows, so a wait that timed out
        // fails here.
        assertTrue(png.length() > 0 && songs.getChildCount() == 2);
    }
}
