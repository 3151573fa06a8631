// Stand-in for com.shuyu.gsyvideoplayer (a video player, a renderer: plain stand-in): the player's controls. It inflates getLayoutId() and takes the controls by id name (start, fullscreen, back, progress, thumb, layout_bottom, bottom_progressbar, lock_screen, surface_container, current, total); controls the layout lacks are made in code.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Locale;

/**
 * Builds the player's controls from the subclass layout or, where the layout lacks most of them,
 * in code, wires them to the state machine it extends, and redraws them on every state change
 * through setStateAndUi. Play and pause go through clickStartIcon, seeking through the seek bar or
 * a horizontal drag on the video, and a posted task refreshes the progress every 300 ms while
 * playing. Unlike the library, this stub opens no separate fullscreen window, never hides the
 * controls by itself and has no working touch lock.
 */
public abstract class GSYVideoPlayer extends GSYVideoView {
    private static final long PROGRESS_INTERVAL_MS = 300;

    protected View mStartButton;
    protected View mFullscreenButton;
    protected ImageView mBackButton;
    protected SeekBar mProgressBar;
    protected RelativeLayout mThumbImageViewLayout;
    protected ViewGroup mBottomContainer;
    protected ProgressBar mBottomProgressBar;
    protected View mLockScreen;
    protected ViewGroup mTextureViewContainer;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected GSYRenderView mTextureView;
    protected OrientationUtils mOrientationUtils;
    /**
     * Never set in this stub, as the lock control gets no click listener; in the library a tap on
     * the lock toggles it and blocks touches on the controls.
     */
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected boolean mIsTouchWiget = true;

    private Surface mSurface;
    private float mDownX;
    private long mDownPosition;
    private long mSeekTimePosition = -1;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoPlayer(Context context, boolean fullFlag) {
        super(context, fullFlag);
        init(context);
    }

    public abstract int getLayoutId();

    private <T extends View> T byName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : this.<T>findViewById(id);
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        mTextureViewContainer = byName("surface_container");
        mStartButton = byName("start");
        mFullscreenButton = byName("fullscreen");
        mBackButton = byName("back");
        mProgressBar = byName("progress");
        mThumbImageViewLayout = byName("thumb");
        mBottomContainer = byName("layout_bottom");
        mBottomProgressBar = byName("bottom_progressbar");
        mLockScreen = byName("lock_screen");
        mCurrentTimeTextView = byName("current");
        mTotalTimeTextView = byName("total");
        makeMissingControls(context);

        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        mTextureViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUiToggle();
            }
        });
        mTextureViewContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSurfaceTouch(event);
            }
        });
        mProgressBar.setMax(100);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cancelProgressTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (getDuration() > 0) seekTo(seekBar.getProgress() * getDuration() / seekBar.getMax());
                if (mCurrentState == CURRENT_STATE_PLAYING) startProgressTimer();
            }
        });
        if (mBottomProgressBar != null) mBottomProgressBar.setMax(100);
    }

    private void makeMissingControls(Context context) {
        if (mTextureViewContainer == null) {
            mTextureViewContainer = new FrameLayout(context);
            addView(mTextureViewContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mThumbImageViewLayout == null) {
            mThumbImageViewLayout = new RelativeLayout(context);
            addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mBottomContainer == null) {
            LinearLayout bottom = new LinearLayout(context);
            bottom.setOrientation(LinearLayout.HORIZONTAL);
            bottom.setGravity(Gravity.CENTER_VERTICAL);
            bottom.setBackgroundColor(0x99000000);
            addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mBottomContainer = bottom;
        }
        if (mStartButton == null) {
            TextView start = controlText(context, "播放");
            mBottomContainer.addView(start);
            mStartButton = start;
        }
        if (mCurrentTimeTextView == null) {
            mCurrentTimeTextView = controlText(context, "00:00");
            mBottomContainer.addView(mCurrentTimeTextView);
        }
        if (mProgressBar == null) {
            mProgressBar = new SeekBar(context);
            mBottomContainer.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        if (mTotalTimeTextView == null) {
            mTotalTimeTextView = controlText(context, "00:00");
            mBottomContainer.addView(mTotalTimeTextView);
        }
        if (mFullscreenButton == null) {
            TextView fullscreen = controlText(context, "全屏");
            mBottomContainer.addView(fullscreen);
            mFullscreenButton = fullscreen;
        }
        if (mBackButton == null) {
            mBackButton = new ImageView(context);
            mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
            addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        if (mLockScreen == null) {
            mLockScreen = new ImageView(context);
            ((ImageView) mLockScreen).setImageResource(android.R.drawable.ic_lock_lock);
            mLockScreen.setVisibility(GONE);
            addView(mLockScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));
        }
    }

    private static TextView controlText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public boolean isTouchWiget() {
        return mIsTouchWiget;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    /** No separate fullscreen window here: the player itself is marked fullscreen. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return null;
    }

    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Only flips the fullscreen flag and returns this same player, ignoring both bar
        // arguments; the library instead builds a new player in a window over the activity, hides
        // the bars as asked and returns that player.
        mIfCurrentIsFullscreen = !mIfCurrentIsFullscreen;
        Activity activity = activityOf(context);
        if (mOrientationUtils == null && activity != null) mOrientationUtils = new OrientationUtils(activity, this);
        return this;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                startPlayLogic();
                break;
        }
    }

    @Override
    protected void onPrepared() {
        if (mTextureView == null) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mSurface = new Surface(surface);
                    onSurfaceAvailable(mSurface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    if (mSurface != null) mSurface.release();
                    mSurface = null;
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    onSurfaceUpdated(mSurface);
                }
            });
            mTextureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mTextureView = new GSYRenderView(textureView);
        }
        super.onPrepared();
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        if (mStartButton == null) return; // before init
        switch (state) {
            case CURRENT_STATE_NORMAL:
                cancelProgressTimer();
                changeUiToNormal();
                updateProgress();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                startProgressTimer();
                break;
            case CURRENT_STATE_PAUSE:
                cancelProgressTimer();
                changeUiToPauseShow();
                updateProgress();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                changeUiToCompleteShow();
                updateProgress();
                break;
            case CURRENT_STATE_ERROR:
                cancelProgressTimer();
                changeUiToError();
                break;
            default:
                break;
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    protected void changeUiToNormal() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mStartButton, INVISIBLE);
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        if (mStartButton instanceof TextView) ((TextView) mStartButton).setText("暂停");
    }

    protected void changeUiToPauseShow() {
        setViewShowState(mStartButton, VISIBLE);
        if (mStartButton instanceof TextView) ((TextView) mStartButton).setText("播放");
    }

    protected void changeUiToCompleteShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        if (mStartButton instanceof TextView) ((TextView) mStartButton).setText("播放");
    }

    protected void changeUiToError() {
        setViewShowState(mStartButton, VISIBLE);
    }

    /** A tap on the video shows or hides the controls. */
    protected void onClickUiToggle() {
        // The controls stay as toggled until the next tap, whereas the library hides them again on
        // a timer after a delay.
        int next = mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
        setViewShowState(mBottomContainer, next);
        setViewShowState(mStartButton, next);
        if (mIfCurrentIsFullscreen && mNeedLockFull) setViewShowState(mLockScreen, next);
    }

    /** A horizontal drag on the video seeks, by the dragged share of the width. */
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        // deltaY and y go unused, so vertical drags do nothing here, unlike the library, where
        // they change volume or brightness.
        if (getDuration() <= 0 || getWidth() == 0) return;
        mSeekTimePosition = Math.max(0, Math.min(getDuration(), mDownPosition + (long) (deltaX * getDuration() / getWidth())));
        mProgressBar.setProgress((int) (mSeekTimePosition * mProgressBar.getMax() / getDuration()));
    }

    private boolean onSurfaceTouch(MotionEvent event) {
        if (!mIsTouchWiget) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownPosition = getCurrentPositionWhenPlaying();
                mSeekTimePosition = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - mDownX;
                if (Math.abs(deltaX) > 20) {
                    cancelProgressTimer();
                    touchSurfaceMove(deltaX, 0, event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSeekTimePosition >= 0) {
                    seekTo(mSeekTimePosition);
                    mSeekTimePosition = -1;
                    if (mCurrentState == CURRENT_STATE_PLAYING) startProgressTimer();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    protected void startProgressTimer() {
        removeCallbacks(mProgressTask);
        post(mProgressTask);
    }

    protected void cancelProgressTimer() {
        removeCallbacks(mProgressTask);
    }

    private static String time(long ms) {
        // Always minutes and seconds, so 3905000 ms shows 65:05, where the library switches to
        // hours, minutes and seconds past an hour.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void updateProgress() {
        long duration = getDuration();
        long position = getCurrentPositionWhenPlaying();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        mProgressBar.setProgress(progress);
        if (mBottomProgressBar != null) mBottomProgressBar.setProgress(progress);
        mCurrentTimeTextView.setText(time(position));
        mTotalTimeTextView.setText(time(duration));
    }

    @Override
    public void release() {
        super.release();
        mTextureViewContainer.removeAllViews();
        mTextureView = null;
    }
}
