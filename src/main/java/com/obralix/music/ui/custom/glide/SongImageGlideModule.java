/*
 * Registers SongImageLoader with Glide, so requests can load a SongImageModel. Glide finds this
 * module through its meta-data entry (value "GlideModule") in the manifest.
 */
package com.obralix.music.ui.custom.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.obralix.music.ui.custom.glide.model.SongImageModel;

import java.io.InputStream;

public class SongImageGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(SongImageModel.class, InputStream.class, new SongImageLoader.Factory());
    }
}
