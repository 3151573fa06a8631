/*
 * A dialog fragment that lists materials already held by the select-panel manager. Arguments from
 * newInstance set three flags, and initialize reads them before building the title bar and list.
 * Row clicks open details, show a toast, or ask the manager to refresh, and child clicks delete an
 * item or trigger the add callback. The manager pushes new data through updateList, which rebuilds
 * rows the same way as the first load.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.DialogTitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.modules.material.MaterialNavigator

class MaterialSelectedListFragment : BaseDialogFragment() {

    /**
     * Created in initView, so updateList works only after initialize has run.
     */
    private lateinit var mRecycleViewAdapter: MaterialSelectPanelEditListAdapter

    /**
     * Every handler reads this field when a click happens, so a callback set after the view is
     * built still takes effect.
     */
    private var onAddMaterialsIconClicked: (() -> Unit)? = null

    private var mIsShowAddButton: Boolean = false
    
    private var mIsRecordCourse: Boolean = false

    /**
     * Starts true, so when arguments are null the list stays editable while both other flags stay
     * false.
     */
    private var isCanEdit = true

    companion object {
        const val KEY_IS_CAN_EDIT = "key_is_can_edit"
        const val KEY_IS_SHOW_ADD_BUTTON = "key_is_show_add_button" // 是否显示新增按钮，默认不显示
        const val KEY_IS_RECORD_COURSE = "key_is_record_course" // 是否录制课程，默认不是
        const val TAG = "CourseEditFragment"
        /**
         * The flags travel in the arguments Bundle, so the fragment can be re-created without
         * losing them.
         */
        fun newInstance(
            isCanEdit: Boolean,
            isShowAddButton: Boolean = false,
            isRecordCourse: Boolean = false,
        ) = MaterialSelectedListFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_IS_CAN_EDIT, isCanEdit)
                putBoolean(KEY_IS_SHOW_ADD_BUTTON, isShowAddButton)
                putBoolean(KEY_IS_RECORD_COURSE, isRecordCourse)
            }
        }
    }

    override fun initialize(rootView: View) {
        super.initialize(rootView)
        arguments?.let {
            // getBoolean returns false for a missing key, so any flag not put in the bundle reads
            // as disabled.
            isCanEdit = it.getBoolean(KEY_IS_CAN_EDIT)
            mIsShowAddButton = it.getBoolean(KEY_IS_SHOW_ADD_BUTTON)
            mIsRecordCourse = it.getBoolean(KEY_IS_RECORD_COURSE)
        }
        initView()
    }


    private fun initView() {
        // With no manager instance the safe call does nothing and the back button has no effect.
        requireView().findViewById<DialogTitleView>(R.id.titleView).setOnBackClickListener {
            MaterialSelectPanelManager.getMaterialSelectPanelManager()?.exit()
        }
        // In record-course mode the title icon is not added; the add action comes from a
        // ReplaceOrAddMaterialsBean row in the list instead.
        if (mIsShowAddButton && !mIsRecordCourse) {
            requireView().findViewById<DialogTitleView>(R.id.titleView)
                .setRightImageListener(R.drawable.icon_add_materials) {
                    onAddMaterialsIconClicked?.invoke()
                }
        }
        requireView().findViewById<DialogTitleView>(R.id.titleView).setRightTitle("")

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        // The adapter starts with an empty list; the real rows are set at the end of initView.
        mRecycleViewAdapter =
            MaterialSelectPanelEditListAdapter(ArrayList(0), requireContext(), this.isCanEdit)
        mRecycleViewAdapter.removeFooterView()
        mRecycleViewAdapter.setOnItemClickListener {
            if (it is MaterialBriefBean) {
                Logger.d("devtag 点击了item state=${it.materialFileProcessState}")
                // 已经选择的元素被点击了
                when(it.materialFileProcessState) {
                    // States 0 and 4 open the detail screen, 3 only shows a toast, and every other
                    // value shows a toast and asks the manager to refresh the list.
                    0,
                    4 -> {
                        // 打开查看文件详情页面
                        MaterialNavigator.showMaterialDetail(requireActivity(), it)
                    }
                    3 -> {
                        toast("转化失败，请重新上传")
                    }
                    else -> {
                        toast("正在转换中，请稍候再试")
                        // 请求刷新列表
                        MaterialSelectPanelManager.getMaterialSelectPanelManager()?.requestUpdateDisSelectList()
                    }
                }
            }
        }
        // Child clicks act by row type: a material row is deleted through the manager, and an
        // empty-placeholder row runs the add callback.
        mRecycleViewAdapter.setOnItemChildClickListener { _, item ->
            if (item is MaterialBriefBean) {
                MaterialSelectPanelManager.getMaterialSelectPanelManager()?.deleteSingleItem(item)
            }
            if (item is EmptyMaterialsBean) {
                onAddMaterialsIconClicked?.invoke()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mRecycleViewAdapter

        // A missing manager yields null, which isNullOrEmpty sends into the empty branch.
        val list = MaterialSelectPanelManager.getMaterialSelectPanelManager()?.getDisableSelectList()
        // Example: record mode with the add button and two materials gives four rows: both
        // materials, the tip row, then ReplaceOrAddMaterialsBean(false). With no materials it
        // gives the single row ReplaceOrAddMaterialsBean(true).
        if (list.isNullOrEmpty()) {
            // 如果显示新增按钮，显示（为空并添加资料）ui；否则只显示（为空）ui
            if (mIsRecordCourse && mIsShowAddButton) {
                mRecycleViewAdapter.setData(arrayListOf(ReplaceOrAddMaterialsBean(true) {
                    onAddMaterialsIconClicked?.invoke()
                }))
            } else if (mIsShowAddButton) {
                mRecycleViewAdapter.setData(arrayListOf(EmptyMaterialsBean(true)))
            } else {
                mRecycleViewAdapter.showEmptyView("没有添加课件")
            }
        } else {
            // 是否是录课状态
            val nonNullMaterials = mutableListOf<Any>()
            // Materials always come first, and the tip and button rows are appended after them.
            nonNullMaterials.addAll(list)
            if (mIsRecordCourse) {
                // 如果是录课状态下
                nonNullMaterials.add(RecordCourseTipBean("该讲次中只能添加一个视频"))
                if (mIsShowAddButton) {
                    // 添加替换或新增按钮
                    nonNullMaterials.add(ReplaceOrAddMaterialsBean(false) {
                        onAddMaterialsIconClicked?.invoke()
                    })
                }
            }
            mRecycleViewAdapter.setData(nonNullMaterials)
        }
    }

    /**
     * Null is treated like an empty list, and each call replaces all rows in the adapter.
     */
    fun updateList(arrayOfData: List<MaterialBriefBean>?) {
        // 如果显示新增按钮，显示（为空并添加资料）ui；否则只显示（为空）ui
        if (arrayOfData.isNullOrEmpty()) {
            if (mIsRecordCourse && mIsShowAddButton) {
                mRecycleViewAdapter.setData(arrayListOf(ReplaceOrAddMaterialsBean(true) {
                    onAddMaterialsIconClicked?.invoke()
                }))
            } else if (mIsShowAddButton) {
                mRecycleViewAdapter.setData(arrayListOf(EmptyMaterialsBean(true)))
            } else {
                mRecycleViewAdapter.showEmptyView("没有添加课件")
            }
        } else {
            // 是否是录课状态
            val nonNullMaterials = mutableListOf<Any>()
            nonNullMaterials.addAll(arrayOfData)
            if (mIsRecordCourse) {
                // 如果是录课状态下
                nonNullMaterials.add(RecordCourseTipBean("该讲次中只能添加一个视频"))
                if (mIsShowAddButton) {
                    // 添加替换或新增按钮
                    nonNullMaterials.add(ReplaceOrAddMaterialsBean(false) {
                        onAddMaterialsIconClicked?.invoke()
                    })
                }
            }
            mRecycleViewAdapter.setData(nonNullMaterials)
        }
    }

    override fun layoutId(): Int = R.layout.fragment_material_selected_list

    fun setOnAddMaterialsIconClicked(onAddMaterialsIconClicked: () -> Unit) {
        this.onAddMaterialsIconClicked = onAddMaterialsIconClicked
    }


}
