package com.dalvator.teacher.core.base;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dalvator.common.data.Failure;

/**
 * What BaseFragment and BaseFragmentDialog share: the progress dialog and failure handling of the
 * BaseActivity that holds them, and a short toast. Fragment gives getActivity() and getContext().
 */
public interface BaseActivityHosted {

    FragmentActivity getActivity();

    Context getContext();

    default void showProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress();
        }
    }

    default void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgress();
        }
    }

    /**
     * Shows [message] briefly, if the fragment still has its context.
     */
    default void toast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    default void handleFailure(Failure failure) {
        hideProgress();
    }

    default void handleRequestFailure(Failure failure) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).handleRequestFailure(failure);
        }
    }
}
