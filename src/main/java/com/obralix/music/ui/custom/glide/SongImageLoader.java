/*
 * Glide 3 model loader for SongImageModel: reads the picture embedded in the song file, first
 * through MediaMetadataRetriever and, when that gives nothing, through the file's tag. A song
 * without a picture fails the load, so Glide shows the request's error image.
 */
package com.obralix.music.ui.custom.glide;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.obralix.music.ui.custom.glide.model.SongImageModel;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide asks this loader for one fetcher per request. width and height are not used, so every size
 * gets the same full picture.
 */
public class SongImageLoader implements StreamModelLoader<SongImageModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(SongImageModel model, int width, int height) {
        return new SongImageFetcher(model);
    }

    /**
     * Glide builds it through SongImageGlideModule. It holds no resources, so teardown has nothing
     * to release.
     */
    public static class Factory implements ModelLoaderFactory<SongImageModel, InputStream> {

        @Override
        public ModelLoader<SongImageModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new SongImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Glide calls loadData off the main thread. getId supplies the cache key.
     */
    static class SongImageFetcher implements DataFetcher<InputStream> {

        private final SongImageModel model;

        SongImageFetcher(SongImageModel model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // The retriever goes first, and the tag reader runs only when it returns null. A
            // failure in either reader gives null, not an exception.
            byte[] picture = readWithRetriever(model.path);
            if (picture == null) {
                picture = readFromTag(model.path);
            }
            if (picture == null) {
                // Throwing marks the load as failed for Glide.
                throw new FileNotFoundException("No embedded picture in " + model.path);
            }
            return new ByteArrayInputStream(picture);
        }

        private static byte[] readWithRetriever(String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                return retriever.getEmbeddedPicture();
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    // Runs in finally, so the native retriever is freed on both the success and
                    // the failure path.
                    retriever.release();
                } catch (Exception ignored) {
                    // Newer platforms declare IOException here; nothing is left to free.
                }
            }
        }

        private static byte[] readFromTag(String path) {
            try {
                AudioFile audioFile = AudioFileIO.read(new File(path));
                Tag tag = audioFile.getTag();
                // A file without a tag has no artwork.
                if (tag == null) return null;
                Artwork artwork = tag.getFirstArtwork();
                return artwork == null ? null : artwork.getBinaryData();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void cleanup() {
            // The stream is in memory; nothing to close.
        }

        @Override
        public String getId() {
            // Glide keys its caches on this string, so every model with the same path shares one
            // cache entry.
            return model.path;
        }

        @Override
        public void cancel() {
        }
    }
}
