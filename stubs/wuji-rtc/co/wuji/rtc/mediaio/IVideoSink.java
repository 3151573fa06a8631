// Stand-in for co.wuji.rtc (live-class RTC engine): a video renderer the engine starts, feeds frames to, and stops.
package co.wuji.rtc.mediaio;

import java.nio.ByteBuffer;

public interface IVideoSink {
    boolean onInitialize();

    boolean onStart();

    void onStop();

    void onDispose();

    long getEGLContextHandle();

    int getBufferType();

    int getPixelFormat();

    void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp);

    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);

    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix);
}
