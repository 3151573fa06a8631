// Stand-in for io.agora.rtc.plugin.rawdata (the Agora raw-data plugin, native in the original): holds the callback and the buffer the engine's mixed audio would be written to.
package io.agora.rtc.plugin.rawdata;

import java.nio.ByteBuffer;

public class MediaPreProcessing {
    public interface ProgressCallback {
        void onMixedAudioFrame(int samples, int bytesPerSample, int channels, int samplesPerSec);
    }

    private static ProgressCallback sCallback;
    private static ByteBuffer sAudioMixByteBuffer;

    public static void setCallback(ProgressCallback callback) {
        sCallback = callback;
    }

    public static void setAudioMixByteBuffer(ByteBuffer byteBuffer) {
        sAudioMixByteBuffer = byteBuffer;
    }

    public static void releasePoint() {
        sCallback = null;
        sAudioMixByteBuffer = null;
    }
}
