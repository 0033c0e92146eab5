/*
 * App-level Glide configuration with no custom options; it keeps manifest-declared modules enabled
 * by returning true.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

/**
 * 配置Glide选项
 */
public abstract class GlideAppModule extends GlideModule {
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    public boolean isManifestParsingEnabled() {
        return true;
    }
}
