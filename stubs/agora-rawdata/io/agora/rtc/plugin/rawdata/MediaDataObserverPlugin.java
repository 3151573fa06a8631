// Stand-in for io.agora.rtc.plugin.rawdata (the Agora raw-data plugin): the single observer of the engine's raw audio, with its mix buffer.
package io.agora.rtc.plugin.rawdata;

import java.nio.ByteBuffer;

public class MediaDataObserverPlugin implements MediaPreProcessing.ProgressCallback {
    private static final int AUDIO_MIX_BUFFER_SIZE = 2048 * 2;
    private static MediaDataObserverPlugin sInstance;

    public final ByteBuffer byteBufferAudioMix = ByteBuffer.allocateDirect(AUDIO_MIX_BUFFER_SIZE);

    public static synchronized MediaDataObserverPlugin the() {
        if (sInstance == null) sInstance = new MediaDataObserverPlugin();
        return sInstance;
    }

    public static synchronized void destroyThe() {
        sInstance = null;
    }

    public void removeAllBuffer() {
        byteBufferAudioMix.clear();
    }

    @Override
    public void onMixedAudioFrame(int samples, int bytesPerSample, int channels, int samplesPerSec) {
    }
}
