/*
 * Shows one material series inside the material selection flow: it reads the series id from the
 * intent, asks the view model for the series detail, and fills the author header and the material
 * list from the result. Selection state lives in the shared MaterialSelectManager, not here.
 * Child-view clicks go to its updateSelection, its singleSelectChange events redraw the list, and
 * its finish event closes this screen. Observers are registered in beforeOnCreate, before
 * initialize builds the views and adapter, and the detail request is sent only after both exist.
 */
package com.dalvator.teacher.modules.material.select

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.bean.MaterialSerialDetailBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_material_select_series_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSelectSerialDetailActivity : BaseActivity() {

    companion object {
        const val KEY_MATERIAL_SERIAL_ID = "materialSerialID"
    }
    private val mViewModel: MaterialDetailViewModel by viewModel()
    private lateinit var mMaterialSerialId: String
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    private var mUserId: String? = null
    /**
     * Set only by the complete button; the finish observer reads it to choose between closing at
     * once and closing through a posted runnable.
     */
    var mIsSelfFinish = false
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mMaterialSerialId = intent.getStringExtra(KEY_MATERIAL_SERIAL_ID)
        ARouter.getInstance().inject(this)
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestMaterialSerialDetail(mMaterialSerialId)
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        // Both pull gestures are off, so the series loads once, through initData, and is never
        // refreshed by the user.
        refreshView.setPullLoadEnable(false)
        refreshView.setPullRefreshEnable(false)
        completeBtn.setNoDoubleClickCallback {
            mIsSelfFinish = true
            // The flag is set before compelte is called so that the finish event this may trigger
            // is seen as self-caused.
            MaterialSelectManager.getMaterialSelectManager()?.compelte()
        }
        authorLayer.setNoDoubleClickCallback {
            // Until a detail response has supplied an author id, the click does nothing; after
            // that, it opens the author's home with the name currently shown.
            Navigator.showMaterialAuthorSelfHomeActivity(this,mUserId?:return@setNoDoubleClickCallback, authorNameTV.text.toString())
        }
        recycleView.layoutManager = LinearLayoutManager(applicationContext)
        val list = mutableListOf<MaterialBriefBean>()
        // Starts empty; handleReqMaterialSerialDetailSuc later replaces the contents through
        // setData.
        mRecycleViewAdapter = MaterialCommonListAdapter(list, applicationContext,false,true)
        mRecycleViewAdapter.setOnItemClickListener(::handleItemViewClick)
        mRecycleViewAdapter.setOnItemChildClickListener(::handleItemChildViewClick)
        recycleView.adapter = mRecycleViewAdapter
    }

    private fun handleItemChildViewClick(view: View, item: Any) {
        if (item is MaterialBriefBean){
            // Child clicks do not change the adapter directly; the list redraws only when the
            // manager emits singleSelectChange.
            MaterialSelectManager.getMaterialSelectManager()?.updateSelection(item)
        }
    }

    fun handleItemViewClick(bean: Any) {
        if (bean !is MaterialBriefBean) return
        val materialId = bean.materialId
        // A material without an id is still opened, with an empty string as its id.
        Navigator.showMaterialSelectSingleDetailActivity(this,materialId?:"")
    }


    private fun initViewModel() {
        observe(this, mViewModel.failure, ::handleFailure)
        observe(this, mViewModel.reqMaterialSerialDetailSuc, ::handleReqMaterialSerialDetailSuc)
        // If the manager getter returns null, neither selection nor finish events are observed, so
        // this screen will not redraw on selection or close on finish.
        MaterialSelectManager.getMaterialSelectManager()?.run {
            observe(this@MaterialSelectSerialDetailActivity,singleSelectChange){
                // Null events are ignored and cause no redraw.
                it ?:return@observe
                mRecycleViewAdapter.notifyDataSetChanged()
            }
            observe(this@MaterialSelectSerialDetailActivity,finish){
                // Finishing after the user's own confirmation waits for the manager's delay
                if (mIsSelfFinish){
                    val runnable = Runnable{finish()}
                    // With FINISH_DELAY at 0 the finish is still posted, so it runs after the
                    // current main-thread work rather than inside this observer.
                    if (MaterialSelectManager.FINISH_DELAY > 0){
                        Handler(Looper.getMainLooper()).postDelayed(runnable,MaterialSelectManager.FINISH_DELAY)
                    }else{
                        Handler(Looper.getMainLooper()).post(runnable)
                    }
                }else{
                    finish()
                }
            }
        }
    }


    /**
     * Clears any refresh or load-more indicator before the shared request-failure handling runs.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun handleReqMaterialSerialDetailSuc(bean: MaterialSerialDetailBean?) {
        // A null result leaves the screen as it was.
        bean ?: return
        // A null id keeps the previously stored author id, which the author click reads.
        bean.createdByUser?.userId?.run { mUserId = this }
        materialNameKeyTV.text=bean.materialName
        authorHeadIV.loadFromUrl(bean.createdByUser?.imageFileAddr)
        authorNameTV.text = bean.createdByUser?.userNickName?.trim() ?: ""
        introductionValue.text = bean.createdByUser?.description
        // A null or empty list leaves the adapter's current data in place, so an earlier list is
        // not cleared.
        bean.materials?.takeIf { it.isNotEmpty() }?.let {
            mRecycleViewAdapter.setData(it)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_material_select_series_detail
    }


}
