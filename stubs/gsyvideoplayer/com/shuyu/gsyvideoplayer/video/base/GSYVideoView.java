// Stand-in for com.shuyu.gsyvideoplayer (a video player, a renderer: plain stand-in): the play state machine; it decodes nothing, keeps state and a playing clock for the position, takes the duration of local files from their metadata, and completes at the end.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one player's state machine, from normal through preparing to playing, paused, complete or
 * error, and hands every change to subclasses through setStateAndUi; preparing finishes in a task
 * posted to the main thread, and completion is a delayed task set for the time left. Duration is
 * read from metadata only for a local file path, so for a stream or unreadable file it stays 0 and
 * play never completes, where the library takes the duration from the decoder.
 */
public abstract class GSYVideoView extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final List<WeakReference<GSYVideoView>> sPlayers = new ArrayList<>();

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected boolean mLooping;
    protected boolean mIfCurrentIsFullscreen;
    protected VideoAllCallBack mVideoAllCallBack;
    private final Handler mPlayHandler = new Handler(Looper.getMainLooper());

    private long mDuration;
    private long mPositionAtResume;
    private long mResumedAt;
    private boolean mPauseBeforePrepared;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            onAutoCompletion();
        }
    };

    public GSYVideoView(Context context) {
        super(context);
        register();
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        register();
    }

    public GSYVideoView(Context context, boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        register();
    }

    private void register() {
        synchronized (sPlayers) {
            sPlayers.add(new WeakReference<>(this));
        }
    }

    /** Releases every player made in this process. */
    public static void releaseAllPlayers() {
        List<GSYVideoView> players = new ArrayList<>();
        synchronized (sPlayers) {
            for (WeakReference<GSYVideoView> ref : sPlayers) {
                GSYVideoView player = ref.get();
                if (player != null) players.add(player);
            }
        }
        for (GSYVideoView player : players) player.releaseVideos();
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mPlayHandler.removeCallbacks(mCompletion);
        mOriginUrl = url;
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mDuration = 0;
        mPositionAtResume = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public VideoAllCallBack getVideoAllCallBack() {
        return mVideoAllCallBack;
    }

    private static long localDuration(String url) {
        if (url == null) return 0;
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        if (path == null || !new File(path).isFile()) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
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

    /** Prepares and starts. */
    public void startPlayLogic() {
        startPrepare();
    }

    /** Prepares and starts once prepared, as the player starts after preparing unless told not to; paused while preparing, it stays paused. */
    public void prepareVideo() {
        startPrepare();
    }

    private void startPrepare() {
        // In this stub only an empty or null URL leads to onError; the library also reports
        // playback failures there.
        if (mUrl == null || mUrl.isEmpty()) {
            onError(-1, 0);
            return;
        }
        mPlayHandler.removeCallbacks(mCompletion);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mPlayHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != CURRENT_STATE_PREPAREING) return;
                onPrepared();
            }
        });
    }

    protected void onPrepared() {
        mDuration = localDuration(mUrl);
        mPositionAtResume = 0;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        startAfterPrepared();
    }

    protected void startAfterPrepared() {
        resumeClock();
        if (mPauseBeforePrepared) {
            mPauseBeforePrepared = false;
            onVideoPause();
        }
    }

    private void resumeClock() {
        mResumedAt = SystemClock.elapsedRealtime();
        setStateAndUi(CURRENT_STATE_PLAYING);
        // A 10000 ms file resumed at 4000 ms posts completion 6000 ms later; with no duration
        // nothing is posted.
        if (mDuration > 0) mPlayHandler.postDelayed(mCompletion, Math.max(0, mDuration - mPositionAtResume));
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) mPauseBeforePrepared = true;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mPositionAtResume = getCurrentPositionWhenPlaying();
            mPlayHandler.removeCallbacks(mCompletion);
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) resumeClock();
    }

    /** Back to the start, not playing. */
    public void onVideoReset() {
        mPlayHandler.removeCallbacks(mCompletion);
        mPositionAtResume = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void seekTo(long position) {
        long target = Math.max(0, mDuration > 0 ? Math.min(position, mDuration) : position);
        mPositionAtResume = target;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mPlayHandler.removeCallbacks(mCompletion);
            resumeClock();
        }
    }

    public long getCurrentPositionWhenPlaying() {
        long position = mPositionAtResume;
        if (mCurrentState == CURRENT_STATE_PLAYING) position += SystemClock.elapsedRealtime() - mResumedAt;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE;
    }

    protected void onAutoCompletion() {
        mPositionAtResume = mDuration;
        if (mLooping) {
            mPositionAtResume = 0;
            resumeClock();
            return;
        }
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    protected void onError(int what, int extra) {
        mPlayHandler.removeCallbacks(mCompletion);
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    /** Stops playing and forgets the position. */
    public void release() {
        mPlayHandler.removeCallbacksAndMessages(null);
        mPositionAtResume = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void releaseVideos() {
        release();
    }

    protected void onGankAudio() {
    }

    protected void onLossAudio() {
    }

    protected void onSurfaceAvailable(Surface surface) {
    }

    protected void onSurfaceUpdated(Surface surface) {
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
    }
}
