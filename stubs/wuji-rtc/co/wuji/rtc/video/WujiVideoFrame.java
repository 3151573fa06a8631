// Stand-in for co.wuji.rtc (live-class RTC engine): one video frame pushed from an external source.
package co.wuji.rtc.video;

public class WujiVideoFrame {
    public int format;
    public long timeStamp;
    public int stride;
    public int height;
    public byte[] buf;
}
