package com.dalvator.teacher.core.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A panel that slides up from the bottom of the screen: inflates layoutId(), is contentHeight()
 * high and as wide as the screen, and hands its view to initialize(view). Kept in Java so that
 * subclasses may take the failure of handleFailure as nullable or not.
 */
public abstract class BaseFragmentDialog extends DialogFragment implements BaseActivityHosted {

    public abstract int layoutId();

    public void initialize(@NonNull View view) {
    }

    /**
     * The panel's height in pixels, or a ViewGroup.LayoutParams constant.
     */
    public int contentHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Sets the dialog's style; called before the dialog is made.
     */
    public void setStyle() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle();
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
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, contentHeight());
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
