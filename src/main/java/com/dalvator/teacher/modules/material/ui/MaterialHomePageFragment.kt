/*
 * Builds the material home tab as one vertical list of mixed row beans, which
 * MaterialHomePageAdapter renders. initialize first sizes the status-bar spacer and wires the
 * RecyclerView, then hands the adapter a list built locally. The list is static and built in
 * display order. Gaps between sections are EmptyHeightBean rows whose heights are converted from
 * dp to pixels with the current context.
 */
package com.dalvator.teacher.modules.material.ui

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.material.MaterialHomeViewModel
import com.dalvator.teacher.modules.material.ui.adapter.EmptyHeightBean
import com.dalvator.teacher.modules.material.ui.adapter.ItemTitleBean
import com.dalvator.teacher.modules.material.ui.adapter.MaterialClassifyBean
import com.dalvator.teacher.modules.material.ui.adapter.MaterialHomePageAdapter
import com.dalvator.teacher.modules.material.ui.adapter.MaterialItemBean
import com.dalvator.teacher.modules.material.ui.adapter.MaterialMeBean
import com.dalvator.teacher.modules.material.ui.adapter.MaterialSearchBean
import com.dalvator.teacher.modules.material.ui.adapter.RoundedBgBean

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialHomePageFragment :BaseFragment(){

    companion object{
        const val TAG = "MaterialFragment"
        fun newInstance(): MaterialHomePageFragment {
            return MaterialHomePageFragment()
        }
    }


    private val mViewModel:MaterialHomeViewModel by viewModel()

    /**
     * Lazy because requireActivity only succeeds once the fragment is attached. The first access
     * happens in initView, after the view exists.
     */
    private val mMaterialHomePageAdapter :MaterialHomePageAdapter by lazy {
        MaterialHomePageAdapter(ArrayList(),requireActivity())
    }

    override fun layoutId(): Int  = R.layout.fragment_material_home_page


    override fun initialize(rootView: View) {
       initView()
       initData()
    }


    private fun initView() {
        // Gives the statusBar view the device's status-bar height, so the content below starts
        // under the system bar.
        requireView().findViewById<View>(R.id.statusBar).adjustHeight(DisplayUtils.getStatusBarHeight(requireContext()))

        // requireView throws if called before the view is created, which is why both setup blocks
        // run from initialize.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).run {
            adapter = mMaterialHomePageAdapter
        }
    }

    private fun initData() {
        mMaterialHomePageAdapter.setData(
            listOf<Any>().toMutableList().apply {
                add(MaterialSearchBean("搜索课件、书籍、名著"))
                // The same 16dp gap is used above and below the user's card, so the search box,
                // user card and recent card are evenly spaced.
                add(EmptyHeightBean(DisplayUtils.dp2px(requireContext(),16f)))
                add(MaterialMeBean(""))
                add(EmptyHeightBean(DisplayUtils.dp2px(requireContext(),16f)))
                add(
                    RoundedBgBean(
                        R.drawable.bg_white_top_radius_4,
                        DisplayUtils.dp2px(requireContext(),5f),
                        DisplayUtils.dp2px(requireContext(),15f),
                        DisplayUtils.dp2px(requireContext(),15f)
                    )
                )
                add(ItemTitleBean("最近浏览"))
                // Six item rows with empty fields; the adapter shows whatever these four strings
                // contain.
                add(MaterialItemBean("","","",""))
                add(MaterialItemBean("","","",""))
                add(MaterialItemBean("","","",""))
                add(MaterialItemBean("","","",""))
                add(MaterialItemBean("","","",""))
                add(MaterialItemBean("","","",""))
                add(
                    RoundedBgBean(
                        R.drawable.bg_white_bottom_radius_4,
                        DisplayUtils.dp2px(requireContext(),5f),
                        DisplayUtils.dp2px(requireContext(),15f),
                        DisplayUtils.dp2px(requireContext(),15f)
                    )
                )
                // Larger gaps of 24dp and 30dp separate the recent card from the classification
                // block and leave space after the last row.
                add(EmptyHeightBean(DisplayUtils.dp2px(requireContext(),24f)))
                add(MaterialClassifyBean(""))
                add(EmptyHeightBean(DisplayUtils.dp2px(requireContext(),30f)))
            }
        )
    }


}
