// Stand-in for org.webrtc (as used beside the co.wuji.rtc renderer): the drawer type a renderer can be given; no GL here.
package org.webrtc;

public class RendererCommon {
    public interface GlDrawer {
    }
}
