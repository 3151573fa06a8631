package com.dalvator.common.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvator.common.R;

/**
 * The load-more view under a list: a spinner while more is loading, a note when there is no more,
 * and, once setEmptyMarkRes gave one, the empty mark (image and text) shown when there is no
 * more data at all.
 */
public class MyRefreshFootView extends LinearLayout {

    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private final ImageView mEmptyMarkImageView;
    private int mEmptyMarkRes;
    private String mEmptyMarkStr;

    public MyRefreshFootView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_myrefresh_foot, this, true);
        mProgressBar = findViewById(R.id.footProgressBar);
        mTextView = findViewById(R.id.footTextView);
        mEmptyMarkImageView = findViewById(R.id.footEmptyMarkImageView);
        onStateNormal();
    }

    public void setEmptyMarkRes(int emptyMarkRes, String emptyMarkStr) {
        mEmptyMarkRes = emptyMarkRes;
        mEmptyMarkStr = emptyMarkStr;
    }

    /** Nothing is loading and more may follow. */
    public void onStateNormal() {
        mProgressBar.setVisibility(GONE);
        mEmptyMarkImageView.setVisibility(GONE);
        mTextView.setText(R.string.common_refresh_load_more);
    }

    public void onStateRefreshing() {
        mProgressBar.setVisibility(VISIBLE);
        mEmptyMarkImageView.setVisibility(GONE);
        mTextView.setText(R.string.common_refresh_loading);
    }

    /** No more data; with isEmpty (nothing at all) the empty mark shows, if one was given. */
    public void onStateComplete(boolean isEmpty) {
        mProgressBar.setVisibility(GONE);
        if (isEmpty && mEmptyMarkRes != 0) {
            mEmptyMarkImageView.setImageResource(mEmptyMarkRes);
            mEmptyMarkImageView.setVisibility(VISIBLE);
            mTextView.setText(mEmptyMarkStr);
        } else {
            mEmptyMarkImageView.setVisibility(GONE);
            mTextView.setText(R.string.common_refresh_no_more);
        }
    }

    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}
