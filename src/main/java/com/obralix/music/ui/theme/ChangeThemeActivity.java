/*
 * Theme picker opened from Settings: a grid of the gradient themes with the one in use ticked.
 * Tapping a theme saves it, applies it to this screen at once and posts EventType.CHANGE_THEME so
 * the screens already open re-apply it.
 */
package com.obralix.music.ui.theme;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.music.nicatsoftpro.R;
import com.obralix.music.events.EventType;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one cell per ThemeManager theme; the ThemeManager singleton is the only state that the
 * adapter and the pick handler share.
 */
public class ChangeThemeActivity extends BaseActivity {

    /**
     * The root view that applyTheme recolours, both on creation and after each pick.
     */
    private View container;
    private ThemeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        container = findViewById(R.id.container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_change_theme);
        }

        RecyclerView rvThemes = findViewById(R.id.rv_themes);
        // Three themes per row; with the eight themes in ThemeManager that makes three rows.
        rvThemes.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ThemeAdapter();
        rvThemes.setAdapter(adapter);

        // Applies the saved current theme once the views exist.
        applyTheme(container);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The index is saved first so that applyTheme and the rebinding read the new theme.
     * notifyDataSetChanged then rebinds every cell so the tick moves. The event goes out last,
     * once this screen already shows the new choice.
     */
    private void onThemePicked(int index) {
        ThemeManager.getInstance().setCurrentTheme(this, index);
        applyTheme(container);
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(EventType.CHANGE_THEME);
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_theme, parent, false));
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The count follows ThemeManager's list, so a theme added there appears here with no
            // other change.
            return ThemeManager.getInstance().getThemes().size();
        }
    }

    private class ThemeViewHolder extends BaseViewHolder {

        private final View preview;
        private final ImageView selected;

        ThemeViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.v_theme_preview);
            selected = itemView.findViewById(R.id.iv_theme_selected);
        }

        @Override
        protected void clear() {
            // Hides the tick; bind only ever makes it visible.
            selected.setVisibility(View.GONE);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // Positions map one to one onto ThemeManager's list indices, which are also the values
            // that get saved.
            ThemeColors colors = ThemeManager.getInstance().getThemes().get(position);
            preview.setBackground(MusicUtils.createGradient(ChangeThemeActivity.this,
                    colors.startColor, colors.endColor));
            // Only the cell whose position equals the saved index gets the tick.
            if (position == ThemeManager.getInstance().getCurrentThemeIndex()) {
                selected.setVisibility(View.VISIBLE);
            }
            // The position is read when the cell is tapped, not when it is bound, so it matches
            // the cell's current place.
            itemView.setOnClickListener(v -> onThemePicked(getAdapterPosition()));
        }
    }
}
