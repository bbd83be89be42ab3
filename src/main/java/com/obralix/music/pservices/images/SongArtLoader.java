/*
 * Builds image-load requests for a song's artwork from a request manager. SongRequestBuilder
 * gathers the manager, the song and a circle-crop flag, and SongRequest turns them into a
 * configured request through loadSongImage and createSignature.
 */
package com.obralix.music.pservices.images;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.util.MusicUtil;
import com.obralix.music.ui.custom.glide.model.SongImageModel;

public class SongArtLoader {
    public static final DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;

    public static DrawableTypeRequest loadSongImage(final RequestManager requestManager, final Song song, final boolean animate) {
        // True loads a SongImageModel built from song.data, and false loads whatever
        // MusicUtil.getAlbumArt returns for song.albumId.
        if (animate) {
            return requestManager.load(new SongImageModel(song.data));
        } else {
            return requestManager.load(MusicUtil.getAlbumArt(song.albumId));
        }
    }

    public static Key createSignature(final Song song) {
        // Only song.dateModified varies here and the other two arguments are fixed, so songs with
        // the same dateModified get equal arguments.
        return new MediaStoreSignature("", song.dateModified, 0);
    }

    public static class SongRequestBuilder {
        final RequestManager requestManager;
        final Song song;

              /**
               * Defaults to false, and SongRequest passes it as the animate argument of
               * loadSongImage, so it also picks the image source.
               */
              boolean circleCrop;

        public static SongRequestBuilder of(RequestManager requestManager, Song song) {
            return new SongRequestBuilder(requestManager, song);
        }

        private SongRequestBuilder(RequestManager requestManager, Song song) {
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

        public BitmapRequestBuilder<?, Bitmap> build() {
            // Every request gets, in this order, the shared diskCacheStrategy constant, a fixed
            // 400 by 400 argument, ic_img_song_default, the fade_in animation and the song's
            // signature.
            return loadSongImage(params.requestManager, params.song, params.circleCrop).asBitmap()
                    .diskCacheStrategy(diskCacheStrategy)
                    .override(400, 400)
                    .error(R.drawable.ic_img_song_default)
                    .animate(android.R.anim.fade_in)
                    .signature(createSignature(params.song));
        }
    }
}
