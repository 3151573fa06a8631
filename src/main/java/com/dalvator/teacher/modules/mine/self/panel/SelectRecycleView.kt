/*
 * A RecyclerView that lays out options in a three-column grid through its own SelectOptionAdapter.
 * Callers fill it with setData and read back the chosen items with getAllSelectData.
 */
package com.dalvator.teacher.modules.mine.self.panel

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.modules.mine.bean.OptionData
import java.util.Collections

class SelectRecycleView : RecyclerView {
    /**
     * Created in the three-argument constructor, which the other two delegate to. It is therefore
     * set before initView runs.
     */
    private val mAdapter: SelectOptionAdapter

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Starting from an empty list means getAllSelectData returns an empty list until setData
        // is called.
        mAdapter = SelectOptionAdapter(Collections.emptyList(), getContext())
        initView()
    }

    private fun initView() {
        layoutManager = GridLayoutManager(context, 3)
        mAdapter.removeFooterView()
        adapter = mAdapter
    }

    /**
     * Keeps list order. For example, [A selected, B, C selected] gives [A, C].
     */
    fun getAllSelectData() = mAdapter.getAllData().filter { it.selected }

    fun setData(listData: List<OptionData>) {
        mAdapter.setData(listData)
    }

}
