package com.dalvator.teacher.core.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.biivii.android.fragmentation.SupportFragment;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

/**
 * Base of the app's fragments: inflates layoutId(), hands the view to initialize(rootView), calls
 * onUiShow() each time the fragment becomes the one shown, and reaches the progress dialog and
 * failure handling of its BaseActivity. Kept in Java so that subclasses may take the failure of
 * handleFailure as nullable or not.
 */
public abstract class BaseFragment extends SupportFragment implements CoroutineScope, BaseActivityHosted {

    private final CompletableJob job = JobKt.Job(null);

    /**
     * The activity the fragment is attached to.
     */
    protected FragmentActivity mActivity;

    public abstract int layoutId();

    public void initialize(@NonNull View rootView) {
    }

    /**
     * The view that layoutId() inflated, once it is created.
     */
    public View getRootView() {
        return getView();
    }

    /**
     * The fragment became the one the user sees.
     */
    public void onUiShow() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        onUiShow();
    }

    public void setSwipeBackEnable(boolean enable) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setSwipeBackEnable(enable);
        }
    }

    /**
     * Closes the screen that holds this fragment.
     */
    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getMain().plus(job);
    }

    @Override
    public void onDestroy() {
        job.cancel(null);
        super.onDestroy();
    }
}
