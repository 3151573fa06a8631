/*
 * Screen for reordering the materials of a series in a three-column grid. It takes its data and
 * series id from the static MaterialSeriesSortManager instance and shows them in
 * MaterialSeriesSortAdapter. The right title button sends the adapter's current order through
 * MaterialDetailViewModel. A successful reply hands that order back to the manager and closes the
 * screen, while back navigation calls cancel on the manager instead.
 */
package com.dalvator.teacher.modules.material.detail.seriesdetail.sort

import android.os.Handler
import android.os.Looper

import androidx.recyclerview.widget.GridLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel

import kotlinx.android.synthetic.main.activity_material_edit_sort.*

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSeriesSortActivity : BaseActivity() {

    private val mViewModel: MaterialDetailViewModel by viewModel()


    /**
     * 管理单元列表的数据
     */
    private lateinit var mSortManager: MaterialSeriesSortManager

    /**
     * 列表的 Adapter
     */
    private lateinit var mRecycleViewAdapter: MaterialSeriesSortAdapter




    override fun beforeOnCreate() {
        //没有排序管理器时直接关闭页面
        if (MaterialSeriesSortManager.getInstance() == null){
            finish()
            return
        }
        mSortManager = MaterialSeriesSortManager.getInstance()!!

        super.beforeOnCreate()
    }

    override fun layoutId(): Int = R.layout.activity_material_edit_sort

    override fun initialize() {
        initViewModel()
        initView()
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(
            mViewModel.requestResortMaterialsInSerialSuc,
            ::handleReqResortMaterialsInSerialSuc
        )


    }

    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }


    private fun handleReqResortMaterialsInSerialSuc(isSucc: Boolean?) {
        // Null and false both leave the screen open; only true completes the sort.
        isSucc ?: return
        if (isSucc) {
            // The adapter's current order and its last moved position go to the manager before the
            // screen closes.
            this.mSortManager.compelte(mRecycleViewAdapter.getData() as ArrayList<MaterialBriefBean>, mRecycleViewAdapter.getLastMovewPosition())
            hideProgress()
            toast("修改成功")
            // finish() is posted 500 ms later on the main looper rather than called at once.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                finish()
            }, 500)
        }
    }

    private fun initView() {

        titleView.setOnBackClickListener {
            mSortManager.cancel()
            finish()
        }
        titleView.setRightTitle("完成")
        titleView.setOnRightBtnClickListener {
            val serialid = mSortManager.getMaterialSerialId()
            showProgress()
            // Sends the adapter's list in its current, possibly rearranged, order; the manager is
            // told only after the request succeeds.
            mViewModel.requestResortMaterialsInSerial(serialid, mRecycleViewAdapter.getData() as ArrayList<MaterialBriefBean>)
        }
        recyclerView.layoutManager = GridLayoutManager(applicationContext, 3)

        // Starts with an empty list; the manager's data is set only after the adapter is attached
        // and installed.
        mRecycleViewAdapter = MaterialSeriesSortAdapter(ArrayList(0), applicationContext)
        mRecycleViewAdapter.removeFooterView()
        mRecycleViewAdapter.attachRecycleView(recyclerView)
        mRecycleViewAdapter.setParentScrollView(myScrollView)
        recyclerView.adapter = mRecycleViewAdapter

        mRecycleViewAdapter.setData(mSortManager.getDataList())
    }

    override fun onBackPressedSupport() {
        mSortManager.cancel()
        super.onBackPressedSupport()
    }

}
