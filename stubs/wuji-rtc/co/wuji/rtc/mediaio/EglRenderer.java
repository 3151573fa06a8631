// Stand-in for co.wuji.rtc (live-class RTC engine): the drawing settings of a renderer (layout aspect ratio, mirror).
package co.wuji.rtc.mediaio;

public class EglRenderer {
    private volatile float layoutAspectRatio;
    private volatile boolean mirror;

    public void setLayoutAspectRatio(float layoutAspectRatio) {
        this.layoutAspectRatio = layoutAspectRatio;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }
}
