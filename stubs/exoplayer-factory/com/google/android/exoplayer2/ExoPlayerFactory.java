// Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (gone from the served ExoPlayer 2.14.2): hands on to SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Both overloads build through SimpleExoPlayer.Builder, so the Builder's defaults fill in anything
 * not passed.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
    }
}
