// Stand-in for co.wuji.rtc (live-class RTC engine): receives the engine's audio frames.
package co.wuji.rtc;

public interface IAudioFrameObserver {
    boolean onRecordFrame(byte[] data, int samples, int channels, int sampleRate, int bytesPerSample);

    boolean onPlaybackFrame(byte[] data, int samples, int channels, int sampleRate, int bytesPerSample);

    boolean onMixedAudioFrame(byte[] data, int samples, int channels, int bitsPerSample, int frames);

    boolean onPlaybackAudioFrameBeforeMixing(int uid, byte[] data, int samples, int channels, int sampleRate, int bytesPerSample);
}
