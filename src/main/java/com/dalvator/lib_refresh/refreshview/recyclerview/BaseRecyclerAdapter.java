package com.dalvator.lib_refresh.refreshview.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvator.lib_refresh.refreshview.utils.LogUtils;

/**
 * A list adapter that can show a load-more view after its items. Subclasses give the items
 * (getAdapterItemCount, getAdapterItemViewType, and the holders); positions handed to them count
 * items only.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_FOOTER = -1;

    private View customLoadMoreView = null;
    private boolean footerEnabled = true;

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /**
     * The view shown after the items while loading more is possible.
     */
    public void setCustomLoadMoreView(View footerView) {
        customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    /**
     * Takes the load-more view out of the list, for lists that load everything at once.
     */
    public void removeFooterView() {
        if (customLoadMoreView != null) {
            customLoadMoreView = null;
            notifyDataSetChanged();
        }
    }

    /**
     * The refresh view shows the load-more view only while pulling up to load is on.
     */
    public void insideEnableFooter(boolean enable) {
        if (footerEnabled != enable) {
            footerEnabled = enable;
            notifyDataSetChanged();
        }
    }

    public boolean isFooterShowing() {
        return customLoadMoreView != null && footerEnabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER && customLoadMoreView != null) {
            ViewGroup oldParent = (ViewGroup) customLoadMoreView.getParent();
            if (oldParent != null) {
                oldParent.removeView(customLoadMoreView);
            }
            return getViewHolder(customLoadMoreView);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            LogUtils.d("bind load-more view at " + position);
            return;
        }
        onBindViewHolder((VH) holder, position, true);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterShowing() && position == getAdapterItemCount()) {
            return VIEW_TYPE_FOOTER;
        }
        return getAdapterItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (isFooterShowing() ? 1 : 0);
    }
}
