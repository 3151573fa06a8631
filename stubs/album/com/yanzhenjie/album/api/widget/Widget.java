// Stand-in for com.yanzhenjie.album: the look of the picker (title and bar colours).
package com.yanzhenjie.album.api.widget;

import android.content.Context;

public class Widget {
    private final String mTitle;
    /**
     * The status and toolbar colours are stored, but nothing here reads them, unlike the library,
     * whose picker paints its bars with them.
     */
    private final int mStatusBarColor;
    private final int mToolBarColor;

    private Widget(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mStatusBarColor = builder.mStatusBarColor;
        this.mToolBarColor = builder.mToolBarColor;
    }

    public static Builder newLightBuilder(Context context) {
        return new Builder();
    }

    public String getTitle() {
        return mTitle;
    }

    public static class Builder {
        private String mTitle;
        private int mStatusBarColor;
        private int mToolBarColor;

        private Builder() {
        }

        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder statusBarColor(int color) {
            this.mStatusBarColor = color;
            return this;
        }

        public Builder toolBarColor(int color) {
            this.mToolBarColor = color;
            return this;
        }

        public Widget build() {
            return new Widget(this);
        }
    }
}
