// Stand-in for com.shuyu.gsyvideoplayer (a video player, a renderer: plain stand-in): the standard player; with no layout of its own, its controls are made in code.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardGSYVideoPlayer(Context context, boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
