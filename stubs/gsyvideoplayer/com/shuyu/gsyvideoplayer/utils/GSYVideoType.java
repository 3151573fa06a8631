// Stand-in for com.shuyu.gsyvideoplayer (a video player, a renderer: plain stand-in): the render type (a TextureView here).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;
    public static final int SUFACE = 1;
    public static final int GLSURFACE = 2;

    private static int sRenderType = TEXTURE;

    public static int getRenderType() {
        return sRenderType;
    }

    public static void setRenderType(int renderType) {
        sRenderType = renderType;
    }
}
