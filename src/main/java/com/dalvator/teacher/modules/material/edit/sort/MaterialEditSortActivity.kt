/*
 * Shows a three-column grid of materials that the user reorders by dragging, taking its list from
 * the MaterialEditSortManager instance stored by show(). Leaving through the title back button or
 * the system back calls back(), which hands the adapter's current order and last drop position to
 * the manager and then finishes.
 */
package com.dalvator.teacher.modules.material.edit.sort

import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import kotlinx.android.synthetic.main.activity_material_edit_sort.*

class MaterialEditSortActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_material_edit_sort

    private lateinit var mRecycleViewAdapter: MaterialEditSortAdapter

    override fun initialize() {
        initView()
    }

    private fun initView() {
        // 返回
        titleView.setOnBackClickListener {
            back()
        }
        recyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(applicationContext, 3)
        val list = ArrayList<FileOutClassBean>(0)
        mRecycleViewAdapter = MaterialEditSortAdapter(list, applicationContext)
        mRecycleViewAdapter.removeFooterView()
        mRecycleViewAdapter.attachRecycleView(recyclerView)
        mRecycleViewAdapter.setParentScrollView(myScrollView)
        recyclerView.adapter = mRecycleViewAdapter

        // The manager lookup yields null if show() has not run first or if compelte has already
        // cleared the shared instance.
        mRecycleViewAdapter.setData(MaterialEditSortManager.getMaterialEditSortManager()?.getDataList())
    }

    fun back() {
        MaterialEditSortManager.getMaterialEditSortManager()?.compelte(
            mRecycleViewAdapter.data as ArrayList<FileOutClassBean>,
            mRecycleViewAdapter.lastMovewPosition
        )
        finish()
    }

    // back() already finishes the activity, and because compelte nulls the shared manager, the ?.
    // lookup turns any repeated back() call into a no-op.
    override fun onBackPressedSupport() {
        back()
        super.onBackPressedSupport()
    }
}
