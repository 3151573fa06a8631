// Stand-in for com.yanzhenjie.album: the album's settings (image loader, locale).
package com.yanzhenjie.album;

import android.content.Context;

import java.util.Locale;

/**
 * newBuilder drops its context in this stub; build turns a null locale into Locale.getDefault().
 */
public class AlbumConfig {
    private final AlbumLoader mAlbumLoader;
    private final Locale mLocale;

    private AlbumConfig(Builder builder) {
        this.mAlbumLoader = builder.mLoader;
        this.mLocale = builder.mLocale == null ? Locale.getDefault() : builder.mLocale;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private AlbumLoader mLoader;
        private Locale mLocale;

        private Builder() {
        }

        public Builder setAlbumLoader(AlbumLoader loader) {
            this.mLoader = loader;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.mLocale = locale;
            return this;
        }

        public AlbumConfig build() {
            return new AlbumConfig(this);
        }
    }
}
