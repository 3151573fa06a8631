// Stand-in for co.wuji.rtc.RtcEngine (live-class RTC engine, a device): engines joined to the same channel in this process see each other join and leave, get each other's stream messages and pushed video frames; audio mixing keeps its state and position; a registered audio observer gets the (silent) mixed frames.
package co.wuji.rtc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import co.wuji.rtc.mediaio.IVideoSink;
import co.wuji.rtc.video.VideoEncoderConfiguration;
import co.wuji.rtc.video.WujiVideoFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a process-wide map from channel name to the engines joined to it; joinChannel and
 * leaveChannel change it under the class lock and post join, user-joined, leave and offline
 * callbacks to the main looper for this engine and its peers. Stream messages and pushed frames
 * reach only other engines in the same channel: each receiver gets its own copy of a message, and
 * frames go to the renderer a peer set for the sender's uid unless that peer muted it. Audio
 * mixing only runs a clock: the position is the position at resume plus the time since resume,
 * capped at the file's duration, and a delayed runnable reports STOPPED at the end. A registered
 * audio observer gets zero-filled mono 16-bit frames on its own thread, one every
 * samplesPerCall*1000/sampleRate ms, at least 1 ms (1024 samples at 44100 Hz gives 23 ms). create
 * keeps only the latest engine for destroy, and many setters return 0 with no other effect.
 */
public class RtcEngine {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;

    public static final int AUDIO_MIXING_STATE_PLAYING = 710;
    public static final int AUDIO_MIXING_STATE_PAUSED = 711;
    public static final int AUDIO_MIXING_STATE_STOPPED = 713;
    public static final int AUDIO_MIXING_STATE_FAILED = 714;

    /** Engines joined to each channel in this process. */
    private static final Map<String, List<RtcEngine>> sChannels = new HashMap<>();
    private static RtcEngine sInstance;

    private final Context mContext;
    private final IRtcEngineEventHandler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mChannel;
    private int mUid;
    private long mJoinTime;
    private int mConnectionState = CONNECTION_STATE_DISCONNECTED;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;
    private boolean mLocalVideoEnabled = true;
    private boolean mFirstLocalFrameSent;
    private final Map<Integer, Boolean> mRemoteVideoMuted = new HashMap<>();
    private final Map<Integer, Integer> mRemoteStreamTypes = new HashMap<>();
    private int mStreamCount;
    private IVideoSink mLocalRenderer;
    private final Map<Integer, IVideoSink> mRemoteRenderers = new HashMap<>();
    private VideoEncoderConfiguration mVideoEncoderConfiguration;
    private int mRecordingVolume = 100;
    private int mClientRole;

    // Audio mixing
    private String mMixingFile;
    private int mMixingDuration;
    private int mMixingPositionAtResume;
    private long mMixingResumedAt;
    private boolean mMixingPlaying;
    private final Runnable mMixingCompletion = new Runnable() {
        @Override
        public void run() {
            mMixingPlaying = false;
            mMixingPositionAtResume = mMixingDuration;
            mHandler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_STOPPED, 0);
        }
    };

    // Mixed audio frames for the observer
    private IAudioFrameObserver mAudioFrameObserver;
    private int mMixedSampleRate = 44100;
    private int mMixedSamplesPerCall = 1024;
    private HandlerThread mAudioThread;
    private Handler mAudioHandler;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null) throw new IllegalArgumentException("context and appId are required");
        sInstance = new RtcEngine(context.getApplicationContext(), handler);
        return sInstance;
    }

    /** Releases the engine created last. */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.leaveChannel();
            sInstance.stopMixedAudioFrames();
            sInstance = null;
        }
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - mJoinTime);
    }

    private List<RtcEngine> others() {
        List<RtcEngine> result = new ArrayList<>();
        synchronized (RtcEngine.class) {
            List<RtcEngine> members = mChannel == null ? null : sChannels.get(mChannel);
            if (members != null) {
                for (RtcEngine engine : members) if (engine != this) result.add(engine);
            }
        }
        return result;
    }

    // Channel

    public int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (mChannel != null) return -17;
        mChannel = channelName;
        mUid = uid != 0 ? uid : (int) (SystemClock.uptimeMillis() & 0x7fffffff);
        mJoinTime = SystemClock.elapsedRealtime();
        mConnectionState = CONNECTION_STATE_CONNECTING;
        List<RtcEngine> present;
        synchronized (RtcEngine.class) {
            List<RtcEngine> members = sChannels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                sChannels.put(channelName, members);
            }
            present = new ArrayList<>(members);
            members.add(this);
        }
        final int myUid = mUid;
        post(new Runnable() {
            @Override
            public void run() {
                mConnectionState = CONNECTION_STATE_CONNECTED;
                mHandler.onJoinChannelSuccess(channelName, myUid, elapsed());
            }
        });
        for (final RtcEngine other : present) {
            final int otherUid = other.mUid;
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onUserJoined(otherUid, 0);
                    other.mHandler.onUserJoined(myUid, other.elapsed());
                }
            });
        }
        return 0;
    }

    public int leaveChannel() {
        if (mChannel == null) return 0;
        final List<RtcEngine> others = others();
        synchronized (RtcEngine.class) {
            List<RtcEngine> members = sChannels.get(mChannel);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) sChannels.remove(mChannel);
            }
        }
        final int myUid = mUid;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        stats.users = others.size() + 1;
        mChannel = null;
        mConnectionState = CONNECTION_STATE_DISCONNECTED;
        mFirstLocalFrameSent = false;
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onLeaveChannel(stats);
                for (RtcEngine other : others) other.mHandler.onUserOffline(myUid, 0);
            }
        });
        return 0;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public int setClientRole(int role) {
        mClientRole = role;
        return 0;
    }

    // Stream messages

    public int createDataStream(boolean reliable, boolean ordered) {
        return ++mStreamCount;
    }

    public int sendStreamMessage(final int streamId, byte[] message) {
        if (mChannel == null) return -3;
        if (streamId <= 0 || streamId > mStreamCount) return -2;
        final byte[] data = message.clone();
        final int myUid = mUid;
        for (final RtcEngine other : others()) {
            post(new Runnable() {
                @Override
                public void run() {
                    other.mHandler.onStreamMessage(myUid, streamId, data.clone());
                }
            });
        }
        return 0;
    }

    // Video

    public int setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
        return 0;
    }

    /** Hands the frame to this engine's local renderer and to the renderers others set for this uid. */
    public boolean pushExternalVideoFrame(final WujiVideoFrame frame) {
        if (frame == null || frame.buf == null || !mLocalVideoEnabled) return false;
        final int width = frame.stride;
        final int height = frame.height;
        if (!mFirstLocalFrameSent) {
            mFirstLocalFrameSent = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onFirstLocalVideoFrame(width, height, elapsed());
                }
            });
        }
        IVideoSink local = mLocalRenderer;
        if (local != null) {
            local.consumeByteArrayFrame(frame.buf, frame.format, width, height, 0, frame.timeStamp);
        }
        if (mLocalVideoMuted) return true;
        for (RtcEngine other : others()) {
            IVideoSink sink = other.mRemoteRenderers.get(mUid);
            Boolean muted = other.mRemoteVideoMuted.get(mUid);
            if (sink != null && (muted == null || !muted)) {
                sink.consumeByteArrayFrame(frame.buf, frame.format, width, height, 0, frame.timeStamp);
            }
        }
        return true;
    }

    private static int startSink(IVideoSink sink) {
        if (sink == null) return 0;
        if (!sink.onInitialize()) return -1;
        return sink.onStart() ? 0 : -1;
    }

    public int setLocalVideoRenderer(IVideoSink render) {
        if (mLocalRenderer != null && mLocalRenderer != render) {
            mLocalRenderer.onStop();
            mLocalRenderer.onDispose();
        }
        mLocalRenderer = render;
        return startSink(render);
    }

    public int setRemoteVideoRenderer(int uid, IVideoSink render) {
        IVideoSink old = mRemoteRenderers.remove(uid);
        if (old != null && old != render) {
            old.onStop();
            old.onDispose();
        }
        if (render != null) mRemoteRenderers.put(uid, render);
        return startSink(render);
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        mLocalVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        mRemoteVideoMuted.put(uid, muted);
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        mRemoteStreamTypes.put(uid, streamType);
        return 0;
    }

    public int setRemoteDefaultVideoStreamType(int streamType) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        mVideoEncoderConfiguration = config;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setLocalVideoMirrorMode(int mode) {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    // Audio

    public int enableAudio() {
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        mRecordingVolume = volume;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        return 0;
    }

    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {
        mMixedSampleRate = sampleRate;
        mMixedSamplesPerCall = samplesPerCall;
        return 0;
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    /** While set, gets a silent mixed frame (mono, 16 bit) of samplesPerCall samples at the set rate. */
    public synchronized int registerAudioFrameObserver(IAudioFrameObserver observer) {
        mAudioFrameObserver = observer;
        if (observer == null) {
            stopMixedAudioFrames();
            return 0;
        }
        if (mAudioThread == null) {
            mAudioThread = new HandlerThread("RtcEngineAudio");
            mAudioThread.start();
            mAudioHandler = new Handler(mAudioThread.getLooper());
            mAudioHandler.post(new Runnable() {
                @Override
                public void run() {
                    IAudioFrameObserver current = mAudioFrameObserver;
                    if (current == null) return;
                    int samples = mMixedSamplesPerCall;
                    current.onMixedAudioFrame(new byte[samples * 2], samples, 1, 16, samples);
                    mAudioHandler.postDelayed(this, Math.max(1, samples * 1000L / mMixedSampleRate));
                }
            });
        }
        return 0;
    }

    private synchronized void stopMixedAudioFrames() {
        if (mAudioThread != null) {
            mAudioHandler.removeCallbacksAndMessages(null);
            mAudioThread.quitSafely();
            mAudioThread = null;
            mAudioHandler = null;
        }
    }

    // Audio mixing: a player of the local file that keeps state and position

    private static int durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        stopMixingClock();
        if (filePath == null || !new File(filePath).isFile()) {
            mMixingFile = null;
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_FAILED, 701);
                }
            });
            return -1;
        }
        mMixingFile = filePath;
        mMixingDuration = durationOf(filePath);
        mMixingPositionAtResume = 0;
        startMixingClock();
        return 0;
    }

    private void startMixingClock() {
        mMixingPlaying = true;
        mMixingResumedAt = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_PLAYING, 0);
            }
        });
        if (mMixingDuration > 0) {
            mMainHandler.postDelayed(mMixingCompletion, Math.max(0, mMixingDuration - mMixingPositionAtResume));
        }
    }

    private void stopMixingClock() {
        mMainHandler.removeCallbacks(mMixingCompletion);
        if (mMixingPlaying) mMixingPositionAtResume = getAudioMixingCurrentPosition();
        mMixingPlaying = false;
    }

    public int pauseAudioMixing() {
        if (mMixingFile == null || !mMixingPlaying) return -3;
        stopMixingClock();
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_PAUSED, 0);
            }
        });
        return 0;
    }

    public int resumeAudioMixing() {
        if (mMixingFile == null || mMixingPlaying) return -3;
        startMixingClock();
        return 0;
    }

    public int stopAudioMixing() {
        if (mMixingFile == null) return -3;
        stopMixingClock();
        mMixingFile = null;
        mMixingPositionAtResume = 0;
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_STOPPED, 0);
            }
        });
        return 0;
    }

    public int setAudioMixingPosition(int pos) {
        if (mMixingFile == null) return -3;
        boolean playing = mMixingPlaying;
        mMainHandler.removeCallbacks(mMixingCompletion);
        mMixingPositionAtResume = Math.max(0, mMixingDuration > 0 ? Math.min(pos, mMixingDuration) : pos);
        mMixingResumedAt = SystemClock.elapsedRealtime();
        if (playing && mMixingDuration > 0) {
            mMainHandler.postDelayed(mMixingCompletion, Math.max(0, mMixingDuration - mMixingPositionAtResume));
        }
        return 0;
    }

    public int getAudioMixingCurrentPosition() {
        if (mMixingFile == null) return 0;
        int position = mMixingPositionAtResume;
        if (mMixingPlaying) position += (int) (SystemClock.elapsedRealtime() - mMixingResumedAt);
        return mMixingDuration > 0 ? Math.min(position, mMixingDuration) : position;
    }

    public int getAudioMixingDuration() {
        return mMixingFile == null ? 0 : mMixingDuration;
    }

    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        return 0;
    }

    public int adjustAudioMixingPublishVolume(int volume) {
        return 0;
    }

    // Settings without effect on this machine

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int setLogFileSize(int fileSizeInKBytes) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setLocalPublishFallbackOption(int option) {
        return 0;
    }

    public int setRemoteSubscribeFallbackOption(int option) {
        return 0;
    }
}
