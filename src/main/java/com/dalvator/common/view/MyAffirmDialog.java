/*
 * Builds a confirmation dialog from an inflated custom layout with a message, an optional title
 * and two buttons, set up through chained setters that return the same instance. The constructor
 * finds the views and installs default left and right buttons that only close the dialog. Each
 * button setter replaces the click handler with one that dismisses the dialog before running the
 * caller's callback. show is called after configuration; it displays the dialog and then puts the
 * inflated layout into its window.
 */
package com.dalvator.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvator.common.R;

public class MyAffirmDialog {

    private AlertDialog mDialog;
    private View mContentView;
    private Activity mActivity;
    private TextView mAffirmTextView;
    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mAffirmTitleTV;

    public MyAffirmDialog(Activity activity) {
        mActivity = activity;
        mDialog = new AlertDialog.Builder(activity).create();
        mContentView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.my_affirm_dialog, null);
        mAffirmTextView = mContentView.findViewById(R.id.affirmTextView);
        mAffirmTitleTV = mContentView.findViewById(R.id.affirmTitleTV);
        mLeftBtn = mContentView.findViewById(R.id.leftBtn);
        mRightBtn = mContentView.findViewById(R.id.rightBtn);
        // The wrapper in each setter already dismisses before the lambda runs, so these defaults
        // only close the dialog.
        setLeftButtonClickListener("取消",()->{mDialog.dismiss();});
        setRightButtonClickListener("确定",()->{mDialog.dismiss();});
    }

    public MyAffirmDialog setAffirmStr(String affirmStr) {
        mAffirmTextView.setText(affirmStr);
        return this;
    }

    public MyAffirmDialog setLeftButtonClickListener(String name, OnButtonClickListener listener) {
        mLeftBtn.setText(name);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Dismiss runs first, so the dialog is already closing when the caller's callback
                // runs.
                listener.onClick();
            }
        });
        return this;
    }

    public MyAffirmDialog setRightButtonClickListener(String name, OnButtonClickListener listener) {
        mRightBtn.setText(name);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick();
            }
        });
        return this;
    }

    /**
     * Hides the left button for a one-button dialog; no setter in this class makes it visible
     * again.
     */
    public MyAffirmDialog setSingleButtonClickListener(String name, OnButtonClickListener listener) {
        mLeftBtn.setVisibility(View.GONE);
        mRightBtn.setText(name);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick();
            }
        });
        return this;
    }

    /**
     * Replaces only the right button's handler and keeps whatever label it already has.
     */
    public MyAffirmDialog setYesClickListener(OnButtonClickListener listener) {
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick();
            }
        });
        return this;
    }

    public void show() {
        mDialog.show();
        // Set after show because an AlertDialog created without a view installs its own content
        // when first shown, which would replace a view set earlier.
        mDialog.setContentView(mContentView);
        //避免dialog与键盘弹窗效果冲突
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public MyAffirmDialog setTitleStr(String title) {
        mAffirmTitleTV.setVisibility(View.VISIBLE);
        mAffirmTitleTV.setText(title);
        return this;

    }

    public interface OnButtonClickListener {
        void onClick();
    }
}
