/*
 * Builds image-load requests for a song's artwork from a request manager. SongRequestBuilder
 * gathers the manager, the song and a circle-crop flag, and SongRequest turns them into a
 * configured request through loadSongImage and createSignature.
 */
package com.obralix.music.pservices.images;

import android.graphics.Bitmap;

import com.bumptech.glide.a_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.b_2;
import com.bumptech.glide.load.c_2;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.util.MusicUtil;
import com.obralix.music.ui.custom.glide.model.SongImageModel;

public class SongArtLoader {
    public static final b_2 diskCacheStrategy = b_2.NONE;

    public static d_2 loadSongImage(final j requestManager, final Song song, final boolean animate) {
        // True loads a SongImageModel built from song.data, and false loads whatever
        // MusicUtil.getAlbumArt returns for song.albumId.
        if (animate) {
            return requestManager.a(new SongImageModel(song.data));
        } else {
            return requestManager.a(MusicUtil.getAlbumArt(song.albumId));
        }
    }

    public static c_2 createSignature(final Song song) {
        // Only song.dateModified varies here and the other two arguments are fixed, so songs with
        // the same dateModified get equal arguments.
        return new com.bumptech.glide.h.c("", song.dateModified, 0);
    }

    public static class SongRequestBuilder {
        final j requestManager;
        final Song song;

              /**
               * Defaults to false, and SongRequest passes it as the animate argument of
               * loadSongImage, so it also picks the image source.
               */
              boolean circleCrop;

        public static SongRequestBuilder of(j requestManager, Song song) {
            return new SongRequestBuilder(requestManager, song);
        }

        private SongRequestBuilder(j requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public SongRequest build() {
            return new SongRequest(this);
        }

        public SongRequestBuilder setCircleCrop(final boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

    }

    public static class SongRequest {
        private final SongRequestBuilder params;

        public SongRequest(SongRequestBuilder params) {
            this.params = params;
        }

        public a_2<?, Bitmap> build() {
            // Every request gets, in this order, the shared diskCacheStrategy constant, a fixed
            // 400 by 400 argument, ic_img_song_default, the fade_in animation and the song's
            // signature.
            return loadSongImage(params.requestManager, params.song, params.circleCrop).l()
                    .a(diskCacheStrategy)
                    .a(400, 400)
                    .c(R.drawable.ic_img_song_default)
                    .a(android.R.anim.fade_in)
                    .a(createSignature(params.song));
        }
    }
}
