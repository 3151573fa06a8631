package com.dalvator.common.core.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvator.common.R;
import com.dalvator.common.refresh.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The app's list adapter over a list of any items, with the load-more footer of
 * BaseRecyclerAdapter (lists that load everything at once call removeFooterView). Subclasses make and bind the holders
 * (onCreateVH, onBindVH) and may give a view type per position (getItemViewTypes); clicks go to
 * the handlers set through setOnItemClickListener and setOnItemChildClickListener.
 */
public abstract class BaseAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /** View type of the header view set through setHeaderView. */
    public static final int VIEW_TYPE_HEADER = -2;
    /** View type of the empty or error view that replaces the items. */
    public static final int VIEW_TYPE_STATUS = -3;

    private final Context context;
    private List<Object> mData;

    public Function1<Object, Unit> mItemClickHandler;
    public Function2<View, Object, Unit> mItemChildClickHandler;
    /** Item and its position, for adapters that report both (setOnItemsClickListener). */
    public Function2<Object, Integer, Unit> mItemClickListener;

    private View mHeaderView;
    private View mStatusView;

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
        mStatusView = null;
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
        mStatusView = null;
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

    public void setOnItemsClickListener(Function2<Object, Integer, Unit> listener) {
        mItemClickListener = listener;
    }

    /**
     * Takes the item at the index out of the list.
     */
    public void removeData(int index) {
        if (index < 0 || index >= mData.size()) {
            return;
        }
        List<Object> all = new ArrayList<>(mData);
        all.remove(index);
        mData = all;
        notifyDataSetChanged();
    }

    /**
     * Takes the item out of the list.
     */
    public void removeData(Object item) {
        int index = mData.indexOf(item);
        if (index >= 0) {
            removeData(index);
        }
    }

    /**
     * Inflates the layout as the list's first row (above the items) and returns it. The list may
     * get its layout manager only afterwards; till then the layout is inflated in a plain frame.
     */
    public View setHeaderView(int layoutId, RecyclerView recyclerView) {
        ViewGroup parent = recyclerView.getLayoutManager() != null ? recyclerView : new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return setHeaderView(view, recyclerView);
    }

    /**
     * Shows the view as the list's first row (above the items); positions handed to the
     * subclass still count items only.
     */
    public View setHeaderView(View headerView, RecyclerView recyclerView) {
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = headerView;
        notifyDataSetChanged();
        return headerView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Whether the row at the position is the load-more footer.
     */
    public boolean isFooter(int position) {
        return getItemViewType(position) == VIEW_TYPE_FOOTER;
    }

    /** The default empty view: the empty image and "暂无内容". */
    public void showEmptyView() {
        showEmptyView(R.drawable.ic_empty_course, "暂无内容");
    }

    public void showEmptyView(String msg) {
        showEmptyView(R.drawable.ic_empty_course, msg);
    }

    /** The empty view; a tap on it calls the callback (a reload). */
    public void showEmptyView(String msg, Function0<Unit> callback) {
        showEmptyView(R.drawable.ic_empty_course, msg, R.color.color_black4, R.color.white, null, callback);
    }

    public void showEmptyView(Integer imageRes, String msg) {
        showEmptyView(imageRes, msg, R.color.color_black4, R.color.white, null, null);
    }

    /** textColorRes and bgColorRes are colour resource ids; a null imageRes hides the image. */
    public void showEmptyView(Integer imageRes, String msg, int textColorRes, int bgColorRes) {
        showEmptyView(imageRes, msg, textColorRes, bgColorRes, null, null);
    }

    /** The empty view with a button under the text; a tap on the button calls the callback. */
    public void showEmptyViewWithButton(String msg, String buttonText, Function0<Unit> callback) {
        showEmptyView(R.drawable.ic_empty_course, msg, R.color.color_black4, R.color.white, buttonText, callback);
    }

    /** The request failed: the error view, a tap on it calls reloadCallBack. */
    public void showErrorView(Function0<Unit> reloadCallBack) {
        showEmptyView(R.drawable.error_img_place, "加载失败，点击重试", R.color.color_black4, R.color.white, null, reloadCallBack);
    }

    /**
     * Replaces the items with one full-size row: the image (none when null), the text and, with
     * buttonText, a button. The callback runs on a tap on the button, or on the row when there is
     * no button. setData and addAllData take the row away again.
     */
    private void showEmptyView(Integer imageRes, String msg, int textColorRes, int bgColorRes,
                               String buttonText, final Function0<Unit> callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_empty_status, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(context.getResources().getColor(bgColorRes));
        ImageView imageView = view.findViewById(R.id.emptyImageView);
        if (imageRes == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(imageRes);
        }
        TextView textView = view.findViewById(R.id.emptyTextView);
        textView.setText(msg);
        textView.setTextColor(context.getResources().getColor(textColorRes));
        View clickView = view;
        if (buttonText != null) {
            TextView button = new TextView(context);
            button.setText(buttonText);
            button.setTextColor(context.getResources().getColor(R.color.white));
            button.setBackgroundColor(context.getResources().getColor(R.color.color_black4));
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            button.setPadding(padding * 2, padding, padding * 2, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            ((ViewGroup) view).addView(button, params);
            clickView = button;
        }
        if (callback != null) {
            clickView.setOnClickListener(v -> callback.invoke());
        }
        mData = new ArrayList<>();
        mStatusView = view;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int start = mHeaderView == null ? 0 : 1;
        if (mStatusView != null) {
            return start + 1;
        }
        return start + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int start = mHeaderView == null ? 0 : 1;
        if (position < start) {
            return VIEW_TYPE_HEADER;
        }
        if (mStatusView != null) {
            return VIEW_TYPE_STATUS;
        }
        return super.getItemViewType(position - start);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER && mHeaderView != null) {
            return holderOf(mHeaderView);
        }
        if (viewType == VIEW_TYPE_STATUS && mStatusView != null) {
            FrameLayout box = new FrameLayout(context);
            box.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(box) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_STATUS && holder.itemView instanceof FrameLayout) {
            bindStatusView((FrameLayout) holder.itemView);
            return;
        }
        if (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_STATUS || viewType == VIEW_TYPE_FOOTER) {
            return;
        }
        onBindViewHolder(holder, position - (mHeaderView == null ? 0 : 1), true);
    }

    private void bindStatusView(FrameLayout box) {
        if (mStatusView == null || (box.getChildCount() > 0 && box.getChildAt(0) == mStatusView)) {
            return;
        }
        box.removeAllViews();
        ViewGroup oldParent = (ViewGroup) mStatusView.getParent();
        if (oldParent != null) {
            oldParent.removeView(mStatusView);
        }
        box.addView(mStatusView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private RecyclerView.ViewHolder holderOf(View view) {
        ViewGroup oldParent = (ViewGroup) view.getParent();
        if (oldParent != null) {
            oldParent.removeView(view);
        }
        return new RecyclerView.ViewHolder(view) {
        };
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
