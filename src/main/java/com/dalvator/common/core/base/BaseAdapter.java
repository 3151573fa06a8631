package com.dalvator.common.core.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvator.common.refresh.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The app's list adapter over a list of any items, with the load-more footer of
 * BaseRecyclerAdapter (lists that load everything at once call removeFooterView). Subclasses make and bind the holders
 * (onCreateVH, onBindVH) and may give a view type per position (getItemViewTypes); clicks go to
 * the handlers set through setOnItemClickListener and setOnItemChildClickListener.
 */
public abstract class BaseAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<Object> mData;

    public Function1<Object, Unit> mItemClickHandler;
    public Function2<View, Object, Unit> mItemChildClickHandler;

    @SuppressWarnings("unchecked")
    public BaseAdapter(List<?> list, Context context) {
        super(context);
        this.context = context;
        this.mData = list == null ? new ArrayList<>() : (List<Object>) list;
    }

    public Context getContext() {
        return context;
    }

    public abstract RecyclerView.ViewHolder onCreateVH(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindVH(RecyclerView.ViewHolder holder, int position);

    public int getItemViewTypes(int position) {
        return 0;
    }

    /**
     * Replaces the items with the given list (kept, not copied) and redraws.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends Object> datas) {
        mData = datas == null ? new ArrayList<>() : (List<Object>) datas;
        notifyDataSetChanged();
    }

    /**
     * Appends the items after the ones shown.
     */
    public void addAllData(List<?> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        List<Object> all = new ArrayList<>(mData);
        all.addAll(datas);
        mData = all;
        notifyDataSetChanged();
    }

    public List<Object> getData() {
        return mData;
    }

    public Object getItemData(int position) {
        return mData.get(position);
    }

    public void setOnItemClickListener(Function1<Object, Unit> listener) {
        mItemClickHandler = listener;
    }

    public void setOnItemChildClickListener(Function2<View, Object, Unit> listener) {
        mItemChildClickHandler = listener;
    }

    @Override
    public int getAdapterItemCount() {
        return mData.size();
    }

    @Override
    public int getAdapterItemViewType(int position) {
        return getItemViewTypes(position);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return onCreateVH(parent, viewType, isItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        onBindVH(holder, position);
    }
}
