/*
 * Binds the fragment's two views by id when constructed and sets them back to null on unbind, with
 * the base binding handled through super.
 */
package com.obralix.music.ui.player.fragments.player;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.CircleImageView;

public class PlayingPlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PlayingPlayerFragment target;

    public PlayingPlayerFragment_ViewBinding(PlayingPlayerFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type.
        target.ivSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_song_avatar, "field 'ivSongAvatar'", CircleImageView.class);
        target.llAdsContainerEmpty = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmpty'", LinearLayout
                .class);
    }

    @Override
    public void unbind() {
        PlayingPlayerFragment target = this.target;
        // target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSongAvatar = null;
        target.llAdsContainerEmpty = null;

        super.unbind();
    }
}
