// Stand-in for co.wuji.rtc (live-class RTC engine): the buffer types and pixel formats of video frames.
package co.wuji.rtc.mediaio;

public class MediaIO {
    public enum BufferType {
        BYTE_BUFFER(1);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum PixelFormat {
        I420(1),
        RGBA(4);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
