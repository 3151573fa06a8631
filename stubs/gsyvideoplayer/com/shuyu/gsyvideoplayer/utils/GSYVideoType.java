// Stand-in for com.shuyu.gsyvideoplayer (a video player, a renderer: plain stand-in): the render type (a TextureView here).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;

    public static int getRenderType() {
        return TEXTURE;
    }
}
