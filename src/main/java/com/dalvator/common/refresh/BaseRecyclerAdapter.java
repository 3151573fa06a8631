/*
 * Wraps the refresh library's adapter so every subclass gets a MyRefreshFootView as its load-more
 * view, and exposes that footer plus a pass-through for its empty-state mark.
 */
package com.dalvator.common.refresh;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends com.dalvator.lib_refresh.refreshview.recyclerview.BaseRecyclerAdapter<VH> {


    private MyRefreshFootView mFooter;
    private Context mcontext;

    public BaseRecyclerAdapter(Context context) {
        this.mcontext = context;
        // Created only here, so getFootView and setEmptyMarkRes always reach a non-null footer.
        mFooter = new MyRefreshFootView(context);
        setCustomLoadMoreView(mFooter);
    }

    public MyRefreshFootView getFootView() {
        return mFooter;
    }

    public void setEmptyMarkRes(int emptyMarkRes, String emptyMarkStr) {
        mFooter.setEmptyMarkRes(emptyMarkRes, emptyMarkStr);

    }


}
