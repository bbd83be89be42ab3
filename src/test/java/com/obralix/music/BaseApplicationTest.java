/*
 * Starts the app under Robolectric and checks that the Application it built is the one
 * BaseApplication.instance holds.
 */
package com.obralix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.music.nicatsoftpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startsWithManifestAndResources() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.instance);
        assertEquals("Music Player", app.getString(R.string.app_name));
        // The app's R class and com.utility's R class both resolve app_name to the same text.
        assertEquals("Music Player", app.getString(com.utility.R.string.app_name));
    }
}
