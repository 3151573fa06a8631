package com.dalvator.teacher.core.base;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.biivii.android.fragmentation.SupportActivity;
import com.dalvator.common.data.Failure;
import com.dalvator.teacher.R;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CompletableJob;

/**
 * Base of the app's screens: inflates layoutId() between beforeOnCreate() and initialize(), owns a
 * coroutine scope on the main thread that ends with the screen, and a modal progress dialog.
 * Kept in Java so that subclasses may take the failure of handleFailure as nullable or not.
 */
public abstract class BaseActivity extends SupportActivity implements CoroutineScope {

    private final CompletableJob job = JobKt.Job(null);

    private ProgressDialog mProgressDialog;

    private boolean mSwipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeOnCreate();
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        setSwipeBackEnable(enableSwipeBack());
        BaseFragment root = fragment();
        if (root != null && savedInstanceState == null) {
            loadRootFragment(fragContainerID(), root);
        }
        initialize();
    }

    /**
     * The layout the screen shows: by default just the container of fragment().
     */
    public int layoutId() {
        return R.layout.activity_base_fragment;
    }

    /**
     * The view that holds the screen's fragments: a layout of a screen that shows fragments gives
     * it the id fragContainer.
     */
    public int fragContainerID() {
        return R.id.fragContainer;
    }

    /**
     * The fragment the screen shows when it opens, if any.
     */
    public BaseFragment fragment() {
        return null;
    }

    /**
     * Runs before the window gets its content: window flags and the like.
     */
    public void beforeOnCreate() {
    }

    /**
     * Runs once the layout is set.
     */
    public void initialize() {
    }

    /**
     * Whether the screen may be closed by a swipe from its edge.
     */
    public boolean enableSwipeBack() {
        return true;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return mSwipeBackEnable;
    }

    /**
     * Draws the content under a transparent status bar.
     */
    public void requestImmerse() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Shows the modal progress dialog; a second call while it shows does nothing.
     */
    public void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A request failed: the default ends the progress; screens add their own handling.
     */
    public void handleFailure(Failure failure) {
        hideProgress();
    }

    /**
     * Ends the progress and tells the user why a request failed.
     */
    public void handleRequestFailure(Failure failure) {
        if (isFinishing()) {
            return;
        }
        hideProgress();
        String message;
        if (failure == null) {
            message = "服务端异常 请稍后再试";
        } else if (failure instanceof Failure.BusinessError) {
            String errorMsg = ((Failure.BusinessError) failure).getErrorMsg();
            message = errorMsg == null ? "未知错误" : errorMsg;
        } else if (failure instanceof Failure.NetworkConnection) {
            message = "网络连接错误，请检查网络";
        } else {
            message = "请求失败";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getMain().plus(job);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        CoroutineScopeKt.cancel(this, null);
        super.onDestroy();
    }
}
