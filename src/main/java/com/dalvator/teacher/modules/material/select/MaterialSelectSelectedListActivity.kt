/*
 * Lists the materials currently selected in the shared MaterialSelectManager and offers a complete
 * button that ends the whole session. The list is filled once, in initView, from getSelectedList.
 * The screen observes the manager's finish LiveData just as the main selection screen does. It
 * closes with a posted, possibly delayed finish when its own button called compelte, and closes
 * immediately otherwise.
 */
package com.dalvator.teacher.modules.material.select

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.observe
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import kotlinx.android.synthetic.main.activity_material_select_selected_list.*

/**
 * 已选择的 列表
 */
class MaterialSelectSelectedListActivity : BaseActivity() {
    // Set only when this screen's complete button starts completion, so the observer can choose
    // the posted close over the immediate one.
    var mIsSelfFinish = false
    override fun layoutId(): Int = R.layout.activity_material_select_selected_list
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        var materialSelectManager = MaterialSelectManager.getMaterialSelectManager()
        materialSelectManager?.let {
            // Not registered when no manager exists, for example after compelte has cleared it.
            observe(materialSelectManager!!.finish) {
                if (mIsSelfFinish){
                    if (MaterialSelectManager.FINISH_DELAY > 0) {
                        Handler(Looper.getMainLooper()).postDelayed({finish()}, MaterialSelectManager.FINISH_DELAY)
                    } else {
                        Handler(Looper.getMainLooper()).post{finish()}
                    }
                } else
                    finish()
            }
        }
    }

    override fun initialize() {
        super.initialize()
        initView()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }

        // A plain click listener. A second tap after compelte finds the manager null and does
        // nothing.
        completeBtn.setOnClickListener {
            mIsSelfFinish = true
            MaterialSelectManager.getMaterialSelectManager()?.compelte()
        }

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // Starts with an empty list and no footer. The selection is supplied just below.
        mRecycleViewAdapter = MaterialCommonListAdapter(arrayListOf<MaterialBriefBean>(), applicationContext, false, true).apply {
            this.removeFooterView()
        }
        recyclerView.adapter = mRecycleViewAdapter
        // A snapshot taken at initialization. Selections changed elsewhere afterwards are not
        // pushed here by this code.
        mRecycleViewAdapter.setData(MaterialSelectManager.getMaterialSelectManager()?.getSelectedList())
    }

}
