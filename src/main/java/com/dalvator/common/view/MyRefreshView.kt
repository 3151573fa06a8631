package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.refresh.MyRefreshFootView
import com.dalvator.common.refresh.MyRefreshHeadView
import com.dalvator.common.refresh.BaseRecyclerAdapter as CommonRecyclerAdapter
import com.dalvator.lib_refresh.refreshview.recyclerview.BaseRecyclerAdapter
import kotlin.math.abs

/**
 * Pull to refresh and load more around the one content view given in the layout (a
 * RecyclerView, or any view that scrolls vertically).
 *
 * Pulling the content down from its top shows MyRefreshHeadView; released past the header's
 * height it refreshes (listener.onRefresh) until stopRefresh(). A RecyclerView scrolled to its end
 * loads more (listener.onLoadMore) until stopLoadMore(), while loading is enabled
 * (setPullLoadEnable) and there is more (setloadMoreData(true)). The load-more view is the
 * adapter's own MyRefreshFootView (common.refresh.BaseRecyclerAdapter); a lib_refresh
 * BaseRecyclerAdapter without one gets one of this view's.
 */
class MyRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Listener with empty defaults: override what is needed. */
    open class SimpleXRefreshListener {
        open fun onRefresh() {}

        open fun onRefresh(isPullDown: Boolean) {}

        open fun onLoadMore(isSilence: Boolean) {}
    }

    private val headView = MyRefreshHeadView(context)
    private val ownFootView = MyRefreshFootView(context)

    /** The footer of an adapter that brings its own (common.refresh.BaseRecyclerAdapter), else ours. */
    private val footView: MyRefreshFootView
        get() = ((contentView as? RecyclerView)?.adapter as? CommonRecyclerAdapter<*>)?.footView ?: ownFootView
    private val refreshHeight = (60 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var listener: SimpleXRefreshListener? = null
    private var pullRefreshEnable = true
    private var pullLoadEnable = false
    private var hasMoreData = true
    private var autoLoadMore = true
    private var moveForHorizontal = false
    private var refreshing = false
    private var loadingMore = false

    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f
    private var pulling = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (autoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) startLoadMore()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) startLoadMore()
        }
    }

    init {
        orientation = VERTICAL
        addView(headView, 0, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        headView.onStateNormal()
    }

    private val contentView: View?
        get() = if (childCount > 1) getChildAt(1) else null

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child is RecyclerView && child === contentView) child.addOnScrollListener(scrollListener)
    }

    fun setXRefreshViewListener(listener: SimpleXRefreshListener) {
        this.listener = listener
    }

    fun setPullRefreshEnable(enable: Boolean) {
        pullRefreshEnable = enable
    }

    fun setPullLoadEnable(enable: Boolean) {
        pullLoadEnable = enable
        val adapter = (contentView as? RecyclerView)?.adapter as? BaseRecyclerAdapter<*> ?: return
        if (enable && adapter.customLoadMoreView == null) adapter.setCustomLoadMoreView(ownFootView)
        adapter.insideEnableFooter(enable)
    }

    /** Whether there is more to load; without more, the footer says so and loading stops. */
    fun setloadMoreData(hasMore: Boolean) {
        hasMoreData = hasMore
        loadingMore = false
        if (hasMore) {
            footView.onStateNormal()
        } else {
            footView.onStateComplete(((contentView as? RecyclerView)?.adapter as? BaseRecyclerAdapter<*>)?.adapterItemCount == 0)
        }
    }

    fun setNoMoreData(noMore: Boolean) = setloadMoreData(!noMore)

    fun setLoadComplete(complete: Boolean) = setloadMoreData(!complete)

    fun setAutoLoadMore(auto: Boolean) {
        autoLoadMore = auto
    }

    /** With true, a mostly sideways move stays with the content and never pulls the header. */
    fun setMoveForHorizontal(moveForHorizontal: Boolean) {
        this.moveForHorizontal = moveForHorizontal
    }

    fun stopRefresh() {
        stopRefresh(true)
    }

    /** Ends the refresh; success tells the header whether the load worked. */
    fun stopRefresh(success: Boolean) {
        refreshing = false
        headView.onStateFinish(success)
        setHeaderHeight(0)
    }

    fun stopLoadMore() {
        loadingMore = false
        if (hasMoreData) footView.onStateNormal()
    }

    private fun startLoadMore() {
        if (!pullLoadEnable || !hasMoreData || loadingMore || refreshing) return
        loadingMore = true
        footView.onStateRefreshing()
        listener?.onLoadMore(false)
    }

    private fun startRefresh() {
        refreshing = true
        setHeaderHeight(refreshHeight)
        headView.onStateRefreshing()
        listener?.onRefresh()
        listener?.onRefresh(true)
    }

    private fun setHeaderHeight(height: Int) {
        headView.layoutParams = headView.layoutParams.apply { this.height = height }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val dy = ev.y - downY
                if (moveForHorizontal && abs(dx) > abs(dy)) return false
                if (pullRefreshEnable && !refreshing && dy > touchSlop && contentView?.canScrollVertically(-1) == false) {
                    pulling = true
                    lastY = ev.y
                    headView.onStateNormal()
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pulling) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val height = ((event.y - downY) / 2).toInt().coerceAtLeast(0)
                setHeaderHeight(height)
                if (height >= refreshHeight) headView.onStateReady() else headView.onStateNormal()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                if (headView.layoutParams.height >= refreshHeight) startRefresh() else setHeaderHeight(0)
            }
        }
        return true
    }
}
