// Stand-in for com.czt.mp3recorder: a recorder whose microphone (a device) hears silence; it writes a real MP3 file (silent MPEG-1 Layer III frames, 44.1 kHz mono) as time passes, reports the recorded time, and stops at the maximum duration.
package com.czt.mp3recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {
    public interface Callback {
        void onStart();

        void onPause();

        void onResume();

        void onStop(int action);

        void onReset();

        void onRecording(double duration, double volume);

        void onMaxDurationReached();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_MAX_REACHED = 3;

    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;
    private static final int FRAME_BYTES = 417; // 128 kbit/s at 44.1 kHz, no padding
    private static final long TICK_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mOutputFile;
    private int mMaxDurationSeconds;
    private Callback mCallback;
    private int mState = STATE_IDLE;
    private FileOutputStream mOut;
    private long mFramesWritten;
    private long mRecordedBeforeResumeMs;
    private long mResumedAt;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_RECORDING) return;
            double duration = recordedMs();
            if (mMaxDurationSeconds > 0 && duration >= mMaxDurationSeconds * 1000.0) {
                duration = mMaxDurationSeconds * 1000.0;
                writeFramesUpTo((long) duration);
                closeFile();
                mState = STATE_MAX_REACHED;
                if (mCallback != null) {
                    mCallback.onRecording(duration, 0);
                    mCallback.onMaxDurationReached();
                }
                return;
            }
            writeFramesUpTo((long) duration);
            // The volume passed is always 0 in this stub, because no sound is captured; a recorder
            // that reads the microphone reports the level of what it hears.
            if (mCallback != null) mCallback.onRecording(duration, 0);
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public Mp3Recorder setOutputFile(String outputFile) {
        mOutputFile = outputFile;
        return this;
    }

    /** Seconds; 0 for no limit. */
    public Mp3Recorder setMaxDuration(int seconds) {
        mMaxDurationSeconds = seconds;
        return this;
    }

    public Mp3Recorder setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    private long recordedMs() {
        long ms = mRecordedBeforeResumeMs;
        if (mState == STATE_RECORDING) ms += SystemClock.elapsedRealtime() - mResumedAt;
        return ms;
    }

    private static byte[] silentFrame() {
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF; // frame sync
        frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
        frame[2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz, no padding
        frame[3] = (byte) 0xC0; // mono
        return frame; // zero side information and main data decode to silence
    }

    private void writeFramesUpTo(long ms) {
        if (mOut == null) return;
        long needed = ms * SAMPLE_RATE / 1000 / SAMPLES_PER_FRAME;
        // Every frame written is the same silent frame and no microphone is opened, while the
        // library records the device microphone and encodes that sound as MP3.
        byte[] frame = silentFrame();
        try {
            while (mFramesWritten < needed) {
                mOut.write(frame);
                mFramesWritten++;
            }
        } catch (IOException e) {
            closeFile();
        }
    }

    private void closeFile() {
        if (mOut == null) return;
        try {
            mOut.close();
        } catch (IOException ignored) {
            // already closed
        }
        mOut = null;
    }

    public void start() {
        if (mState == STATE_RECORDING) return;
        if (mOutputFile == null) throw new IllegalStateException("output file is not set");
        try {
            mOut = new FileOutputStream(mOutputFile);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open " + mOutputFile, e);
        }
        mFramesWritten = 0;
        mRecordedBeforeResumeMs = 0;
        mResumedAt = SystemClock.elapsedRealtime();
        mState = STATE_RECORDING;
        if (mCallback != null) mCallback.onStart();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    /** Ends the take: the file is complete up to now. */
    public void stop(int action) {
        if (mState == STATE_IDLE) return;
        mHandler.removeCallbacks(mTick);
        if (mState != STATE_MAX_REACHED) writeFramesUpTo(recordedMs());
        closeFile();
        mState = STATE_IDLE;
        if (mCallback != null) mCallback.onStop(action);
    }
}
