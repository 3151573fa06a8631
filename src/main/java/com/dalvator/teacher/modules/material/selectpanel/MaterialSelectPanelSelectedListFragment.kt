/*
 * Shows a dialog listing the materials already chosen in the select panel, read from the shared
 * MaterialSelectPanelManager singleton. On initialize it first subscribes to the manager's finish
 * signal, then wires the back and complete controls and fills the list once. The complete button
 * sets mIsSelfFinish before asking the manager to complete, so the finish observer can tell a
 * close this panel started from one started elsewhere.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.BottomSingleButtonView
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import java.util.ArrayList

class MaterialSelectPanelSelectedListFragment : BaseDialogFragment() {
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    /**
     * Set to true only by the complete button, and read by the finish observer to choose between a
     * delayed and an immediate close.
     */
    var mIsSelfFinish: Boolean = false

    fun beforeOnCreate() {
        MaterialSelectPanelManager.getMaterialSelectPanelManager()?.let {
            observe(it.finish) {
                // When this panel triggered the finish itself, close after the manager's delay
                if (mIsSelfFinish) {
                    val runnable = Runnable { finish() }
                    // A delay of zero or less posts to the main looper instead, so finish runs
                    // after the current message rather than inline.
                    if (MaterialSelectPanelManager.FINISH_DELAY<=0)
                        Handler(Looper.getMainLooper()).post(runnable)
                    else
                        Handler(Looper.getMainLooper()).postDelayed(runnable, MaterialSelectPanelManager.FINISH_DELAY)
                }else
                    finish()
            }
        }
    }

    override fun initialize(rootView: View) {
        super.initialize(rootView)

        // Subscribes to the finish signal before the views are wired; if there is no manager,
        // nothing is observed.
        beforeOnCreate()

        initView()
    }

    private fun initView() {

        view!!.findViewById<TitleView>(R.id.titleView).setOnBackClickListener {
            MaterialSelectPanelManager.getMaterialSelectPanelManager()?.backFormAlreadySelectedFragment(this)
        }

        view!!.findViewById<BottomSingleButtonView>(R.id.completeBtn).setOnClickListener {
            mIsSelfFinish=true
            MaterialSelectPanelManager.getMaterialSelectPanelManager()?.compelte()
        }

        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())

        // Starts with an empty list, with mIsMoreViewShow off and mIsSelectMaterial on, and drops
        // the footer view.
        mRecycleViewAdapter = MaterialCommonListAdapter(ArrayList(0), this.requireContext(), mIsMoreViewShow = false, mIsSelectMaterial = true)
        mRecycleViewAdapter.removeFooterView()
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mRecycleViewAdapter

        // The list is filled once here from the manager; a null manager passes null to setData.
        mRecycleViewAdapter.setData(MaterialSelectPanelManager.getMaterialSelectPanelManager()?.getDisenableSelectAndSelectedList())
    }

    fun finish() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_material_select_panel_selected_list
    }
}
