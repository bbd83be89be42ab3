/*
 * Supplies a two-page pager whose first page is the playing list and whose second page is the
 * player controls. Each page fragment is built fresh through its newInstance factory whenever the
 * pager asks for it.
 */
package com.obralix.music.ui.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.obralix.music.ui.player.fragments.playing.PlayingListFragment;

public class PlayerPagerAdapter extends FragmentStatePagerAdapter {
    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PlayingListFragment.newInstance();
            case 1:
                return PlayingPlayerFragment.newInstance();
        }
        // Positions other than 0 and 1 fall through to null, which is why getCount must stay at 2.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
