/*
 * Draws the pull-to-refresh header for the refresh library as a text line and a loading block
 * holding an image. initView inflates the layout and looks up these views once. Each
 * IHeaderCallBack state method then picks which of the two is visible and sets the text. hide and
 * show toggle the whole header, and getHeaderHeight reports its measured height.
 */
package com.dalvator.common.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dalvator.common.R;
import com.dalvator.lib_refresh.refreshview.callback.IHeaderCallBack;

public class MyRefreshHeadView extends RelativeLayout implements IHeaderCallBack {

    private View mContentView;
    private LinearLayout mRefreshing;
    private TextView mRefreshTextView;

    public MyRefreshHeadView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the layout's root params are dropped; the next two lines
        // give it full width and content height before it is added.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.view_myrefresh_head,null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(layoutParams);
        mRefreshTextView = mContentView.findViewById(R.id.refresh);
        mRefreshing = mContentView.findViewById(R.id.refreshing);
        ImageView loadiing = mContentView.findViewById(R.id.loadiing);
        // Glide loads R.drawable.loading into the image inside the loading block and ties the
        // request to this view.
        Glide.with(this).load(R.drawable.loading).into(loadiing);
        addView(mContentView);
    }

    public MyRefreshHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRefreshHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRefreshHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void onStateNormal() {
        mRefreshTextView.setText("释放立即刷新");
        mRefreshTextView.setVisibility(VISIBLE);
        mRefreshing.setVisibility(GONE);

    }

    @Override
    public void onStateReady() {
        mRefreshTextView.setText("释放立即刷新");
        mRefreshTextView.setVisibility(VISIBLE);
        mRefreshing.setVisibility(GONE);

    }

    /**
     * The only callback that makes the loading block visible; every other state hides it and shows
     * the text.
     */
    @Override
    public void onStateRefreshing() {
        mRefreshTextView.setVisibility(GONE);
        mRefreshing.setVisibility(VISIBLE);

    }

    /**
     * The success flag is ignored, so the same completion text appears either way.
     */
    @Override
    public void onStateFinish(boolean success) {

        mRefreshTextView.setText("刷新完成");
        mRefreshTextView.setVisibility(VISIBLE);
        mRefreshing.setVisibility(GONE);

    }

    @Override
    public void hide() {
            setVisibility(GONE);

    }

    @Override
    public void show() {
        setVisibility(VISIBLE);

    }

    @Override
    public void onHeaderMove(double offset, int offsetChange, int speed) {

    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {

    }

    @Override
    public int getHeaderHeight() {
        // Stays 0 until the header has gone through a measure pass.
        return getMeasuredHeight();
    }
}
