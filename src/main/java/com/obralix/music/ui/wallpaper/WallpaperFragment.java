/*
 * Runs the player-background chooser as a fragment laid over the player. onCreateView builds a
 * three-column grid from PlayerBackgrounds.backgroundIds, and each cell binds one drawable id and
 * shows a mark if that id equals the saved one. Both a tap and the back button end in close, which
 * pops the back stack. The saved id is read only once, when the adapter is created.
 */
package com.obralix.music.ui.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.events.SettingEvent;
import com.obralix.music.events.SettingType;
import com.obralix.music.utils.PlayerBackgrounds;

import org.greenrobot.eventbus.EventBus;

/**
 * Chooser for the player background: a grid of the built-in backgrounds with the current one
 * marked. A tap saves the choice in AppPreferences, tells the player through a
 * SettingEvent(BACKGROUND_CHANGED, drawable id) and closes the chooser.
 */
public class WallpaperFragment extends Fragment {

    private RecyclerView rvWallpapers;

    public static WallpaperFragment newInstance() {
        return new WallpaperFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_wallpaper, container, false);
        // The root is clickable so touches do not fall through to the player below.
        view.setClickable(true);
        view.findViewById(R.id.ib_wallpaper_back).setOnClickListener(v -> close());
        rvWallpapers = view.findViewById(R.id.rv_wallpapers);
        rvWallpapers.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvWallpapers.setAdapter(new WallpaperAdapter());
        return view;
    }

    /**
     * With the fragment detached there is no context, so the tap does nothing: nothing is saved,
     * posted or closed.
     */
    private void onWallpaperChosen(int resId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The id is saved before the event is posted, so a subscriber that reads the preference on
        // the event already finds the new id.
        AppPreferences.setDefaultBackgroundPlayingPlayer(context, resId);
        EventBus.getDefault().post(new SettingEvent(SettingType.BACKGROUND_CHANGED, resId));
        close();
    }

    private void close() {
        // getFragmentManager returns null when the fragment is not attached, and then close does
        // nothing.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.Holder> {
        /**
         * Read once when onCreateView builds the adapter and never refreshed, since a pick closes
         * the chooser anyway.
         */
        private final int selectedId = AppPreferences.getDefaultBackgroundPlayingPlayer(getContext());

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The position indexes backgroundIds directly, matching getItemCount, so each cell
            // shows one built-in drawable.
            int resId = PlayerBackgrounds.backgroundIds[position];
            holder.ivWallpaper.setImageResource(resId);
            // Visibility is set both ways because a recycled holder may still carry the mark from
            // another cell.
            holder.ivSelected.setVisibility(resId == selectedId ? View.VISIBLE : View.GONE);
            // The lambda captures this cell's drawable id, so a tap saves the id that is actually
            // shown.
            holder.itemView.setOnClickListener(v -> onWallpaperChosen(resId));
        }

        @Override
        public int getItemCount() {
            return PlayerBackgrounds.backgroundIds.length;
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView ivWallpaper;
            final ImageView ivSelected;

            Holder(View itemView) {
                super(itemView);
                ivWallpaper = itemView.findViewById(R.id.iv_wallpaper);
                ivSelected = itemView.findViewById(R.id.iv_wallpaper_selected);
            }
        }
    }
}
