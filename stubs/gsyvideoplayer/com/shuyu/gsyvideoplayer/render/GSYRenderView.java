// Stand-in for com.shuyu.gsyvideoplayer (a video player, a renderer: plain stand-in): holds the view the video is shown in.
package com.shuyu.gsyvideoplayer.render;

import android.view.View;

public class GSYRenderView {
    private final View mShowView;

    public GSYRenderView(View showView) {
        mShowView = showView;
    }

    public View getShowView() {
        return mShowView;
    }
}
