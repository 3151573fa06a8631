/*
 * Shows one folder level of a material picker: a root listing when no directory id is passed, or a
 * titled subfolder with a bottom bar for completing or reviewing the selection. initialize reads
 * the arguments built by getInstance and needs a shared MaterialSelectManager before it wires
 * observers, views and the first request. Directory contents arrive through the view model's
 * success LiveData, get their selection flags from the manager, and replace the adapter data.
 * Checkbox taps go to the manager, whose singleSelectChange event redraws the list, while folder
 * taps open new activities for deeper levels.
 */
package com.dalvator.teacher.modules.material.select

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.DefaultDirBean
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.fragment_material_select_single_list.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSelectSingleListFragment: BaseFragment(){
    private val mViewModel: MaterialViewModel by viewModel()
    private var mDirId: String? = null
    lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    private lateinit var mSelectManager: MaterialSelectManager
    private var mIsRootDir: Boolean = false
    private var mDirTitle: String? = null
    /**
     * Type filter for requestDirContents, where "0" means all; the menu on selectLayer switches it
     * to "1" for documents or "3" for videos, and only non-"0" values are passed explicitly.
     */
    private var mMaterialType = "0"
    /**
     * Public, and written here only when the complete button is pressed, just before the manager
     * is told to complete.
     */
    var mIsSelfFinish = false
    //是否来自编辑课程的界面
    private var isFromEditCoursePage = false

    companion object{
        const val DIR_ID = "dirId"
        const val DIR_Title = "dirTitle"
        const val IS_FROM_EDIT_COURS_EPAGE = "isFromEditCoursePage"

        /**
         * Leaving both ids null gives a root-level fragment, because initialize treats a null
         * directory id as the root.
         */
        fun getInstance(mDirId: String? = null, mDirTitle: String? = null,isFromEditCoursePage:Boolean = false): MaterialSelectSingleListFragment {
            val fragment = MaterialSelectSingleListFragment()
            val bundle = Bundle()
            bundle.putString(DIR_ID, mDirId)
            bundle.putString(DIR_Title, mDirTitle)
            bundle.putBoolean(IS_FROM_EDIT_COURS_EPAGE,isFromEditCoursePage)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun layoutId(): Int {
        return R.layout.fragment_material_select_single_list
    }

    override fun initialize(rootView: View) {
        super.initialize(rootView)
        mDirId = arguments?.getString(DIR_ID)
        mDirTitle = arguments?.getString(DIR_Title)
        isFromEditCoursePage = arguments?.getBoolean(IS_FROM_EDIT_COURS_EPAGE,false)?:false
        // Root status is fixed from the argument here; handleReqDirContentsSuc later replaces
        // mDirId but never changes this flag.
        mIsRootDir = mDirId == null

        // With no manager the activity is closed and nothing else is set up, so the early return
        // keeps the !! below from throwing.
        if(MaterialSelectManager.getMaterialSelectManager() ==null){
            finishActivity()
            return
        }
        mSelectManager = MaterialSelectManager.getMaterialSelectManager()!!



        initViewModel()
        initView()
        initData()
    }

    internal fun initData() {
        // For "0" the type argument is left to the view model's default.
        if(mMaterialType == "0"){
            mViewModel.requestDirContents(mDirId, isFromEditCoursePage = isFromEditCoursePage)
        }else{
            mViewModel.requestDirContents(mDirId,mMaterialType,isFromEditCoursePage)
        }
    }

    private fun initView() {
        // This checks for empty as well as null, while mIsRootDir checks only null, so an empty id
        // hides the title but still shows the bottom bar.
        if(mDirId.isNullOrEmpty()){
            titleView.beGone()
        }else{
            titleView.setTitle(mDirTitle)

            titleView.setOnBackClickListener {
                finishActivity()
            }
        }

        completeBtn.setNoDoubleClickCallback {
            mIsSelfFinish = true
            mSelectManager.compelte()
        }
        
        selectedListBtn.setNoDoubleClickCallback { 
            mSelectManager.showSelectedList(requireActivity())
        }
        
        if(mIsRootDir){
            bottomLayout.beGone()
        }else{
            bottomLayout.beVisible()
        }

        selectLayer.setNoDoubleClickCallback { 
            MyMenuDialog.newInstance().addMenuItem(MyMenuDialog.MenuItem(getString(R.string.all_material)){
                mMaterialType = "0"
                selectTV.text = getString(R.string.all_material)
                initData()
            }).addMenuItem(MyMenuDialog.MenuItem(getString(R.string.document)){
                selectTV.text = getString(R.string.document)
                mMaterialType = "1"
                initData()
            }).addMenuItem(MyMenuDialog.MenuItem(getString(R.string.video)){
                selectTV.text = getString(R.string.video)
                mMaterialType = "3"
                initData()
            }).show(requireActivity())
        }


        // Pull-to-refresh reloads the current directory with the current type filter.
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter starts empty and is filled by handleReqDirContentsSuc after each successful
        // request.
        mRecycleViewAdapter = MaterialCommonListAdapter(arrayListOf(), requireContext(), mIsMoreViewShow = false,mIsSelectMaterial = true)
        mRecycleViewAdapter.setOnItemClickListener { handleOnItemClick(it) }
        mRecycleViewAdapter.setOnItemChildClickListener { view, bean ->
            handleOnItemChildClick(view, bean) }
        recyclerView.adapter = mRecycleViewAdapter
    }

    private fun handleOnItemChildClick(view: View, bean: Any) {
        if(bean is MaterialBriefBean){
            val materialBean = bean

            // When the manager is limited to slides or images, other materials are rejected: the
            // item's local flag is cleared and the whole list is redrawn so its checkbox shows
            // unchecked again, then a toast explains why.
            if(mSelectManager.mIsSelectImgOrPptMaterials){
                if(materialBean.isPPTMaterials() || materialBean.isImageMaterials() || materialBean.isBookImagesMaterials()){
                    mSelectManager.updateSelection(materialBean)
                }else{
                    materialBean.isLocalSelect = false
                    mRecycleViewAdapter.notifyDataSetChanged()
                    toast("只能选择课件或图片资料")
                }
            }else{
                mSelectManager.updateSelection(materialBean)
            }
        }

    }

    private fun handleOnItemClick(bean: Any) {
        // A default folder opens the course-folder picker; a real folder opens the same picker one
        // level deeper, with a placeholder name if it has none, and a folder with an empty id is
        // ignored.
        if(bean is DefaultDirBean){
            Navigator.showMaterialSelectCourseFoldersActivity(requireActivity(),isFromEditCoursePage)
        }else  if(bean is DirBean){
            if(!bean.dirId.isNullOrEmpty()){
                Navigator.showMaterialSelectFolderListActivity(requireActivity(),bean.dirId!!,bean.dirName ?: "暂无名称",isFromEditCoursePage)
            }
        }else if(bean is MaterialBriefBean){
            // State 3 shows a failure toast, states 0 and 4 open the detail screen, and any other
            // state, such as 1, is treated as still converting: after a toast the current list is
            // reloaded after 15000 ms on the main looper.
            when(bean.materialFileProcessState){
                3 ->{
                    //转化失败
                    toast("转化失败，请重新上传")
                }
                0, 4 ->{
                    MaterialNavigator.showMaterialSelectDetail(requireActivity(),bean)
                }
                else ->{
                    //转化中，稍后刷新列表
                    toast("正在转换中，请稍候")
                    Handler(Looper.getMainLooper()).postDelayed({
                        initData()
                    },15000)
                }
            }
        }
    }


    private fun initViewModel() {
        // Any non-null change event redraws the whole list.
        observe(this,mSelectManager.singleSelectChange){
            if(it != null){
                mRecycleViewAdapter.notifyDataSetChanged()
            }
        }
        observe(this,mViewModel.failure){
            handleFailure(it)
        }
        observe(this, mViewModel.requestDirContentsSuccess) {
            handleReqDirContentsSuc(it)
        }
    }

    /**
     * Both refresh indicators are stopped before the base and request-specific failure handling,
     * so a failed load does not leave the spinner running.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun handleReqDirContentsSuc(bean: MaterialDirsBean?) {
        refreshView.stopRefresh()
        // Load-more is switched off after every successful load.
        refreshView.setloadMoreData(false)


        // Later initData calls use the server's directory id; a null response sets both id and
        // title to null.
        mDirId = bean?.dirId
        mDirTitle = bean?.dirName

        // The fixed root flag picks which parse mode builds the list.
        val list = if(mIsRootDir){
            mViewModel.parseToFoldersList(bean,true)
        }else{
            mViewModel.parseToFoldersList(bean,false)
        }

        // Only material items get flags, and folders are left untouched; flags come from the
        // manager, so materials chosen in other folders appear checked here.
        list.forEach {
            if(it is MaterialBriefBean){
                it.isCanLocalSelect = mSelectManager.isCanSelect(it)
                it.isLocalSelect = mSelectManager.isAlreadySelect(it)
            }
        }
        mRecycleViewAdapter.setData(list)
    }
}
