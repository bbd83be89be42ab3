/*
 * Tests the theme picker from start to finish. A click on the main screen's settings row opens
 * ChangeThemeActivity, and the test builds that activity from the started intent. Picking the
 * third theme must make it the current theme and mark its row as selected. The picker's container
 * and the main screen must both get a gradient of that theme's start and end colours, and the
 * index must be read back when the theme manager starts again.
 */
package com.obralix.music.ui.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChangeThemeActivityTest {

    private static int[] gradientOf(View view) {
        // Returns the colours of the view's gradient background, so they can be compared with a
        // theme's colour pair.
        return ((GradientDrawable) view.getBackground()).getColors();
    }

    private static int[] colorsOf(Application app, ThemeColors theme) {
        // Resolves the theme's start and end colour resources into the two ints a gradient holds.
        return new int[]{ContextCompat.getColor(app, theme.startColor), ContextCompat.getColor(app, theme.endColor)};
    }

    @Test
    public void pickedThemeIsSavedAppliedAndFollowedByTheMainScreen() {
        Application app = TestLibrary.app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs the service with a 60000 ms duration, because the main screen is built against it.
        TestLibrary.musicService(60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View settingsRow = main.findViewById(R.id.ll_settings_change_theme);
        assertNotNull(settingsRow);
        settingsRow.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeThemeActivity.class.getName(), opened.getComponent().getClassName());
        ChangeThemeActivity picker = Robolectric.buildActivity(ChangeThemeActivity.class, opened).setup().get();

        RecyclerView grid = picker.findViewById(R.id.rv_themes);
        // The grid gets bounds of 1080 by 1920, so the row at adapter position 2 has a view holder
        // to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ThemeColors picked = ThemeManager.getInstance().getThemes().get(2);
        assertEquals(picked, ThemeManager.getInstance().getCurrentTheme());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_theme_selected).getVisibility());
        assertArrayEquals(colorsOf(app, picked), gradientOf(picker.findViewById(R.id.container)));
        // The main activity is still alive, so the picked theme reaches its main_screen background
        // as well, not only the picker.
        assertArrayEquals(colorsOf(app, picked), gradientOf(main.findViewById(R.id.main_screen)));

        // The next start reads the saved choice back.
        ThemeManager.getInstance().init(app);
        // init rebuilds the manager's state from the app, and reading index 2 shows the choice was
        // stored.
        assertEquals(2, ThemeManager.getInstance().getCurrentThemeIndex());
    }
}
