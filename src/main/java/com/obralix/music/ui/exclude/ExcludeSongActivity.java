/*
 * Hosts a screen that puts an ExcludeFoldersFragment in the fr_exclude_folder container and adapts
 * its toolbar title and single save action to whichever fragment is showing. An
 * IncludeFoldersFragment found in fr_normal_folder takes precedence over the exclude fragment.
 * Menu creation and every back-stack change run updateMenuForFragment, so the save item's title,
 * icon and visibility follow the current fragment. Tapping save hands the work to that fragment.
 * After back or up navigation, the exclude fragment's onVisible is called so it can reload.
 */
package com.obralix.music.ui.exclude;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.AppBaseActivity;
import com.obralix.music.ui.exclude.item.exclude.ExcludeFoldersFragment;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.utils.FragmentHelper;

import java.lang.reflect.Field;

public class ExcludeSongActivity extends AppBaseActivity {

    /**
     * These three fields are filled by ButterKnife.bind in onCreate through
     * ExcludeSongActivity_ViewBinding, and they stay null until that call.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbarExcludeSongs;

    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;

    @BindView(com.utility.R.id.container)
    View container;
    /**
     * Stays null until onCreateOptionsMenu runs, so every method that touches it checks for null
     * first.
     */
    private MenuItem saveMenuItem;
    private Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclude_songs);
        // Binding has to follow setContentView so the lookups find the inflated views, and it has
        // to precede setupToolbar, which reads the bound toolbar and container.
        ButterKnife.bind(this);
        activityContext = this;
        setupToolbar();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbarExcludeSongs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // Reads Toolbar's private title view through reflection; if the field does not exist
            // or cannot be read, the exception is swallowed and the title keeps its default look.
            Field title = toolbarExcludeSongs.getClass().getDeclaredField("mTitleTextView");
            title.setAccessible(true);
            TextView textView = (TextView) title.get(toolbarExcludeSongs);
            // A marquee needs single-line, selected text to scroll; a repeat limit of -1 makes it
            // scroll without end, and the text size is fixed at 16sp.
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setMarqueeRepeatLimit(-1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // ignore
        }
        getSupportActionBar().setTitle(R.string.act_title_exclude_song);
        applyTheme(container);
        // Adds the fragment only when the container is empty, so an activity rebuilt with restored
        // fragments does not get a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder) == null) {
            FragmentHelper.addFragment(ExcludeFoldersFragment.newInstance(), false, "FOLDER_EXCLUDE",
                    getSupportFragmentManager(), R.id.fr_exclude_folder);
        }
        // Runs on every push or pop, keeping the title and save item in step with the fragment on
        // screen.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateMenuForFragment);
    }

    /**
     * Checks fr_normal_folder first. An IncludeFoldersFragment there sets the include title and
     * the ic_hide icon, and shows save only if it has folders. Otherwise the exclude fragment sets
     * the ic_show icon, and save shows only when its folder list is non-empty. If neither fragment
     * is present, nothing changes.
     */
    private void updateMenuForFragment() {
        Fragment frExclude = getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
        if (frExclude != null && frExclude instanceof IncludeFoldersFragment) {
            getSupportActionBar().setTitle(R.string.act_title_include_song);
            if (saveMenuItem != null) {
                saveMenuItem.setIcon(R.drawable.ic_hide);
                saveMenuItem.setVisible(!((IncludeFoldersFragment) frExclude).hasNoFolders());
            }
        } else {
            Fragment frNormal = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
            if (frNormal != null && frNormal instanceof ExcludeFoldersFragment) {
                getSupportActionBar().setTitle(R.string.act_title_exclude_song);
                if (saveMenuItem != null) {
                    saveMenuItem.setIcon(R.drawable.ic_show);
                    saveMenuItem.setVisible(!((ExcludeFoldersFragment) frNormal).isFoldersEmpty());
                }
            }
        }

    }

    /**
     * Lets fragments hide or show the save action; it does nothing before the menu exists.
     */
    public void setSaveMenuHidden(boolean hidden) {
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(!hidden);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_include_exclude, menu);
        // Keeps the item, then syncs it at once, so the first display already matches the fragment
        // that is present.
        saveMenuItem = menu.findItem(R.id.action_save);
        updateMenuForFragment();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Uses the same precedence as updateMenuForFragment. The include fragment excludes its
        // selected folders, while the exclude fragment starts adding folders. If neither is found,
        // the event goes to super.
        if (id == R.id.action_save) {
            Fragment frExclude = getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
            if (frExclude != null && frExclude instanceof IncludeFoldersFragment) {
                ((IncludeFoldersFragment) frExclude).excludeSelectedFolders();
                return true;
            } else {
                Fragment frNormal = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
                if (frNormal != null && frNormal instanceof ExcludeFoldersFragment) {
                    ((ExcludeFoldersFragment) frNormal).onAddFolders();
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * The refresh in onBackPressed already runs here, and a second refresh follows before super
     * handles the up event.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        refreshExcludeFragment();
        return super.onSupportNavigateUp();
    }

    /**
     * Banner hook from the base activity; ads are loaded into the bottom layout.
     */
    @Override
    protected void initBanners() {
        loadBannerAds(llBannerBottom);
    }

    /**
     * Calls onVisible on the exclude fragment only if it is in its container.
     */
    public void refreshExcludeFragment() {
        Fragment frNormal = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
        if (frNormal != null && frNormal instanceof ExcludeFoldersFragment) {
            ((ExcludeFoldersFragment) frNormal).onVisible();
        }
    }

    /**
     * super pops the back stack first, or finishes the activity, so the refresh runs against the
     * fragment that is visible again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        refreshExcludeFragment();
    }

}
