// Stand-in for com.yanzhenjie.album: the entry points (configure, pick images or videos, camera).
package com.yanzhenjie.album;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Fragment overloads build on fragment.requireActivity(), which throws when detached; initialize
 * keeps the first config and ignores later ones.
 */
public final class Album {
    private static AlbumConfig sAlbumConfig;

    private Album() {
    }

    public static void initialize(AlbumConfig albumConfig) {
        if (sAlbumConfig == null) sAlbumConfig = albumConfig;
    }

    public static Choice image(Context context) {
        return new Choice(context, false);
    }

    public static Choice image(Fragment fragment) {
        return new Choice(fragment.requireActivity(), false);
    }

    public static Choice video(Context context) {
        return new Choice(context, true);
    }

    public static Choice video(Fragment fragment) {
        return new Choice(fragment.requireActivity(), true);
    }

    public static Camera camera(Context context) {
        return new Camera(context);
    }

    public static Camera camera(Fragment fragment) {
        return new Camera(fragment.requireActivity());
    }
}
