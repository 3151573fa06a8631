/*
 * Shows one folder level of the user's own materials in a pull-to-refresh list, and lets the user
 * open, tick and add items. initialize reads the directory id from the arguments, then registers
 * observers before building views and before the first initData request. Each result comes back
 * through a LiveData observer: a contents result refills the adapter, and a create, rename,
 * delete, move, copy or upload result runs initData again. Two SparseArrays mirror the ticked
 * folders and materials, and controlOperatePanel derives the bottom panel's mode from their sizes.
 * ObservableManager broadcasts from other screens also trigger reloads until onDestroy unregisters
 * them.
 */
package com.dalvator.teacher.modules.material.mymaterial

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.DefaultDirBean
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.selectpanel.EmptyMaterialsBean
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.fragment_self_material_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implementing ObserverFunction lets ObservableManager deliver the keys registered in initialize
 * to observerFunction.
 */
class SelfMaterialListFragment : BaseFragment(), ObserverFunction<Any> {

    override fun layoutId(): Int {
        return R.layout.fragment_self_material_list
    }

    /**
     * Assigned only in initView; any handler that touches it before initView has run would throw.
     */
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter

    internal val mViewModel: MaterialViewModel by viewModel()
    internal val mMaterialDetailViewModel: MaterialDetailViewModel by viewModel()

    /**
     * Null or empty means the root folder. It is overwritten with the dirId of every contents
     * response, so later requests and broadcast matching use the server's id.
     */
    var mCurrDirId: String? = null
    private var mDirTitle: String? = null
    /**
     * Fixed once from the argument in initialize; replacing mCurrDirId later does not change it.
     */
    private var mIsRootDir = true

    /**
     * True while the header and operate panel are in their shown position; showOperatePanel
     * compares against it to skip repeated animations, and back press uses it.
     */
    private var mIsInEditMode = false
    /**
     * Decides which branch the select-all button takes next and matches its label.
     */
    private var mIsSelectAll = false

    /**
     * Posts delayed reloads on the main thread; all pending posts are dropped in onDestroy.
     */
    private val mReloadHandler = Handler(Looper.getMainLooper())

    /**
     * "0" requests contents without a type argument; any other value is passed to the request as a
     * filter.
     */
    var mMaterialType: String = "0"//默认全部

    /**
     * Values are the adapter's own bean objects, keyed by id through myToInt(0), so clearing
     * isLocalSelect through them updates the visible rows.
     */
    val mSelectMaterialSparesArray: SparseArray<MaterialBriefBean> = SparseArray()
    val mSelectDirSparesArray: SparseArray<DirBean> = SparseArray()


    override fun initialize(rootView: View) {
        super.initialize(rootView)

        // Written by newInstance under the same keys.
        mCurrDirId = arguments?.getString(KEY_DIR_ID)
        mDirTitle = arguments?.getString(KEY_DIR_TITLE)

        // For example, newInstance() with no dirId gives a null id, so this fragment treats itself
        // as root.
        mIsRootDir = mCurrDirId.isNullOrEmpty()

        /**注册各种观察者**/
        ObservableManager.get().registerObserver("KEY_MATERIAL_MOVED", this)
        ObservableManager.get().registerObserver("KEY_MATERIAL_DELETED", this)
        ObservableManager.get().registerObserver("KEY_MATERIAL_BASE_INFO_EDIT", this)
        /**----------结束----**/

        initViewModel()
        initView()
        initData()
    }

    /**
     * 请求资料列表
     */
    internal fun initData(){
        // Selections are dropped on every reload; with both counts at zero, controlOperatePanel
        // then hides the panel.
        mSelectMaterialSparesArray.clear()
        mSelectDirSparesArray.clear()
        controlOperatePanel()

        // Both branches request the same folder and differ only in whether the type filter is
        // sent.
        if(mMaterialType=="0"){
            showProgress()
            mViewModel.requestDirContents(mCurrDirId)
        }else{
            showProgress()
            mViewModel.requestDirContents(mCurrDirId,mMaterialType)
        }
    }

    private fun initView() {
        //标题是根据上级目录 dirTitle 显示的
        if (mCurrDirId.isNullOrEmpty()) {
            titleTV.text = "我的资料"
        } else {
            titleTV.text = mDirTitle
        }
        backIV.setNoDoubleClickCallback {
            finishActivity()
        }
        moreIV.setNoDoubleClickCallback {
            // Shows the panel in mode 0 even when nothing is ticked.
            onlyShowOperatePanel()
        }
        filtIV.setNoDoubleClickCallback(MaterialTypeMenuClick(this))
        addIV.setNoDoubleClickCallback {
            addMaterial(requireActivity())
        }
        operateCancel.setNoDoubleClickCallback {
            onlyExitEditMode()
        }
        operateSelectAll.setNoDoubleClickCallback {
            //是否全选
            if (mIsSelectAll) {
                this.mRecycleViewAdapter.data?.forEach {
                    when (it) {
                        is DirBean -> {
                            if (!it.isRootDir()) {
                                it.isLocalSelect = false
                            }
                        }
                        is MaterialBriefBean -> {
                            it.isLocalSelect = false
                        }
                    }
                }
                this.mRecycleViewAdapter.notifyDataSetChanged()
                mSelectDirSparesArray.clear()
                mSelectMaterialSparesArray.clear()
                // Keeps the panel open in mode 0 instead of letting controlOperatePanel hide it
                // for an empty selection.
                onlyShowOperatePanel()
                operateSelectAll.text = "全选"
            } else {
                // Clearing first makes the arrays hold exactly the listed items; e.g. 2 non-root
                // folders and 3 materials give dirSize 2 and materialSize 3, so the panel switches
                // to mode 1.
                mSelectDirSparesArray.clear()
                mSelectMaterialSparesArray.clear()
                this.mRecycleViewAdapter.data?.forEach {
                    when (it) {
                        is DirBean -> {
                            if (!it.isRootDir()) {
                                it.isLocalSelect = true
                                mSelectDirSparesArray.put(it.dirId.myToInt(0), it)
                            }
                        }
                        is MaterialBriefBean -> {
                            it.isLocalSelect = true
                            mSelectMaterialSparesArray.put(it.materialId.myToInt(0), it)
                        }
                    }
                }
                this.mRecycleViewAdapter.notifyDataSetChanged()
                controlOperatePanel()
                operateSelectAll.text = "全不选"

            }
            // Flipped after either branch, so the next tap takes the other one.
            mIsSelectAll = !mIsSelectAll
        }
        // The action handler gets this fragment so it can read the selection arrays and view
        // models.
        operatePanel.setActionListener(SelfMaterialEditAction(this))
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            // Pull-to-refresh runs initData, so it also discards any selection.
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        this.mRecycleViewAdapter = MaterialCommonListAdapter(arrayListOf(), requireContext(), true)
        mRecycleViewAdapter.setOnItemClickListener {
            handleOnItemClick(it)
        }
        // handleOnItemChildClick reads isLocalSelect to choose between adding and removing, so the
        // flag must already hold the row's new state when this fires.
        mRecycleViewAdapter.setOnItemChildClickListener { view, bean ->
            handleOnItemChildClick(view, bean)
        }
        recyclerView.adapter = this.mRecycleViewAdapter
    }

    /**
     * 退出编辑模式
     */
    private fun onlyExitEditMode() {
        // Flags are reset through the stored bean references before clearing; the keys are not
        // needed.
        for (i in 0 until mSelectDirSparesArray.size()) {
            val key = mSelectDirSparesArray.keyAt(i)
            val valueSelf = mSelectDirSparesArray.valueAt(i)
            valueSelf.isLocalSelect = false
        }
        mSelectDirSparesArray.clear()
        for (i in 0 until mSelectMaterialSparesArray.size()) {
            val key = mSelectMaterialSparesArray.keyAt(i)
            val valueSelf = mSelectMaterialSparesArray.valueAt(i)
            valueSelf.isLocalSelect = false
        }
        mSelectMaterialSparesArray.clear()
        this.mRecycleViewAdapter.notifyDataSetChanged()
        // With both arrays empty this hides the panel and sets mIsInEditMode back to false.
        controlOperatePanel()
        mIsSelectAll = false
        operateSelectAll.text = "全选"
    }

    private fun onlyShowOperatePanel() {
        showOperatePanel(true)
        operatePanel.setOpertaeItemType(0)
    }

    private fun handleOnItemChildClick(view: View, bean: Any) {
        when (bean) {

            is MaterialBriefBean -> {
                // Anything other than true, including null, removes the material from the
                // selection.
                if (bean.isLocalSelect == true) {
                    mSelectMaterialSparesArray.put(bean.materialId.myToInt(0), bean)
                } else {
                    mSelectMaterialSparesArray.remove(bean.materialId.myToInt(0))
                }
                controlOperatePanel()
            }
            is DirBean -> {
                if (bean.isLocalSelect) {
                    mSelectDirSparesArray.put(bean.dirId.myToInt(0), bean)
                } else {
                    mSelectDirSparesArray.remove(bean.dirId.myToInt(0))
                }
                controlOperatePanel()
            }

            is EmptyMaterialsBean -> {
                 // The empty-state row opens the same add menu as the add button.
                 addMaterial(requireActivity())
            }
        }

    }


    /**
     * 底部操作区域显示控制
     */
    private fun controlOperatePanel() {
        // Counts map to panel modes: none hides the panel; both kinds give 1; folders only give 2
        // for one and 3 for more; materials only give 4 for one and 5 for more. Example: one
        // folder ticked gives dirSize 1 and materialSize 0, so mode 2.
        val dirSize = mSelectDirSparesArray.size()
        val materialSize = mSelectMaterialSparesArray.size()
        val size =dirSize+materialSize
        if (size <= 0) {
            showOperatePanel(false)
        } else if (dirSize > 0 && materialSize > 0) {
            showOperatePanel(true)
            operatePanel.setOpertaeItemType(1)
        } else if (dirSize > 0) {
            showOperatePanel(true)
            if (dirSize == 1) {
                operatePanel.setOpertaeItemType(2)
            } else {
                operatePanel.setOpertaeItemType(3)
            }
        } else if (materialSize > 0) {
            showOperatePanel(true)
            if (materialSize == 1) {
                operatePanel.setOpertaeItemType(4)
            } else {
                operatePanel.setOpertaeItemType(5)
            }
        }
    }

    private fun showOperatePanel(isShow: Boolean) {
        // Skipping a repeated request avoids restarting animations; this method is the only place
        // mIsInEditMode changes.
        if (this.mIsInEditMode == isShow) {
            return
        }
        if (isShow) {
            topLayout.animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
            operatePanel.animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
        } else {
            // Hiding shifts the header up and the panel down by their own heights; showing moves
            // both back to a translation of 0.
            topLayout.animate().translationY(-topLayout.height.toFloat()).setDuration(ANIMATION_DURATION).start()
            operatePanel.animate().translationY(operatePanel.height.toFloat()).setDuration(ANIMATION_DURATION).start()
        }
        this.mIsInEditMode = isShow
    }

    /**
     * DefaultDirBean is matched before DirBean, so if it is also a DirBean it still opens the
     * course folders screen.
     */
    private fun handleOnItemClick(bean: Any) {
        when (bean) {
            // 默认文件夹
            is DefaultDirBean -> {
                Navigator.showMaterialCourseFoldersActivity(requireActivity())
            }
            // 普通文件夹
            is DirBean -> {
                // Folders without an id are ignored; a missing name falls back to a placeholder
                // title.
                if(!bean.dirId.isNullOrEmpty()){
                    Navigator.showMaterialFolderListActivity(requireActivity(), bean.dirId!!,bean.dirName?:"暂无名称")
                }

            }
            is MaterialBriefBean -> {

                // States 0 and 4 open the detail screen; 3 shows a conversion-failed toast; any
                // other state shows a please-wait toast and schedules a reload.
                when (bean.materialFileProcessState) {
                    0, 4 -> {
                        MaterialNavigator.showMaterialDetail(requireActivity(), bean, true)
                    }
                    3 -> {
                        toast("转化失败，请重新上传")
                    }
                    else -> {
                        toast("正在转换中，请稍候")
                        // The reload runs after 15*1000 = 15000 ms; each such tap posts another
                        // one, and all are removed in onDestroy.
                        mReloadHandler.postDelayed(Runnable {
                            initData()
                        },15*1000)
                    }
                }
            }
        }
    }

    private fun initViewModel() {
        // Failures from both view models share handleFailure.
        observe(mViewModel.failure, this::handleFailure)
        observe(mViewModel.requestDirContentsSuccess) {
            this.handleReqDirContentsSuc(it)
        }
        observe(mViewModel.requestCreateFolderSuccess) {
            this.handleSingleOperateReqAfter(it)
        }
        observe(mViewModel.requestUpdateDirNameSuccess) {
            this.handleSingleOperateReqAfter(it)
        }
        observe(mViewModel.requestDeleteDirContentsSuccess) {
            this.handleReqstDeleteDirContentsSuc(it)
        }
        observe(mViewModel.uploadMaterialFileSuccess){
            this.handleUploadMaterialFileSuc(it)
        }

        //详情页
        observe(mMaterialDetailViewModel.failure, this::handleFailure)
        observe(mMaterialDetailViewModel.requestDeleteMaterialSuccess) {
            this.handleDeleteSuccess(it)
        }
        observe(mMaterialDetailViewModel.requestEditRawMaterialSuccess) {
            this.handleSingleOperateReqAfter(it)
        }
        observe(mMaterialDetailViewModel.requestMoveDirContentsSuccess) {
            this.handleMoveReqAfter(it)
        }
        observe(mMaterialDetailViewModel.requestCopyDirContentsSuccess) {
            this.handleCopyReqAfter(it)
        }
    }

    private fun handleDeleteSuccess(isSuccess: Boolean?) {
        // A null value carries no result, so nothing is shown or reloaded.
        if (isSuccess == null) {
            return
        }
        toast("删除成功")
        initData()
    }

    /**
     * Stops both the refresh and load-more indicators along with the progress dialog, so no
     * spinner is left running after an error.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        refreshView.stopLoadMore()
        refreshView.stopRefresh()
        handleRequestFailure(failure)
    }

    /**
     * 文件上传成功
     */
    private fun handleUploadMaterialFileSuc(uploadFileResult: UploadFileResult?) {
        // A null result leaves the progress dialog as it is and does nothing.
        if (uploadFileResult == null) {
            return
        }
        hideProgress()
        toast("上传成功")
        initData()
    }


    /**
     * 移动成功
     */
    private fun handleMoveReqAfter(isSuccess: Boolean?) {
        // Null is ignored; the list reloads only when the value is true.
        if (isSuccess != null) {
            toast("移动成功")
            if (isSuccess) {
                initData()
            }
        }
    }

    /**
     * 复制成功
     */
    private fun handleCopyReqAfter(isSuccess: Boolean?) {
        if (isSuccess != null) {
            toast("复制成功")
            if (isSuccess) {
                initData()
            }
        }
    }

    /**
     * 对资料或目录操作后的请求--新建文件夹，重命名文件夹，等
     */
    private fun handleSingleOperateReqAfter(isSuccess: Boolean?) {
        // Null or false leaves the list untouched; only true reloads it.
        if (isSuccess != null) {
            if (isSuccess) {
                initData()
            }
        }
    }

    /**
     * 对资料或目录删除
     */
    private fun handleReqstDeleteDirContentsSuc(isSuccess: Boolean?) {
        // Null is ignored; a reload happens only for true.
        if (isSuccess != null) {
            ToastUtils.showToast("删除成功")
            if (isSuccess) {
                initData()
            }
        }
    }

    /**
     * The response's dirId and dirName replace the argument values, and later requests and
     * broadcast checks compare against them.
     */
    private fun handleReqDirContentsSuc(bean: MaterialDirsBean?) {
        hideProgress()
        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)
        //当前目录Id
        mCurrDirId = bean?.dirId
        //目录名称
        mDirTitle = bean?.dirName
        // Root lists are built with both parse flags true and have their footer removed when the
        // response holds no materials; subfolders use both flags false.
        if (mIsRootDir) {
            if(bean?.materials.isNullOrEmpty()){
                this.mRecycleViewAdapter.removeFooterView()
            }
            this.mRecycleViewAdapter.setData(mViewModel.parseToFoldersList(bean, true, true))
        } else {
            //下级目录
            this.mRecycleViewAdapter.setData(mViewModel.parseToFoldersList(bean, false, false))
        }
    }

    /**
     * MOVED and DELETED reload only when the String payload equals the current folder id; other
     * payload types are ignored. BASE_INFO_EDIT reloads for any payload.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_MATERIAL_MOVED" -> {
                if (data is String) {
                    if (data == mCurrDirId) {
                        initData()
                    }
                }
            }
            "KEY_MATERIAL_DELETED" -> {
                if (data is String) {
                    if (data == mCurrDirId) {
                        initData()
                    }
                }
            }

            "KEY_MATERIAL_BASE_INFO_EDIT" -> {
                initData()
            }
        }
    }

    /**
     * Unregistering first stops broadcasts from reaching a destroyed view; a null token removes
     * every pending delayed reload.
     */
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        mReloadHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * 处理资料的添加
     */
    fun addMaterial(activity: FragmentActivity) {
        // Six entries; the image, video and folder-create handlers also receive this fragment so
        // they can act on its state.
        MyMenuDialog
            .newInstance()
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    activity.getString(R.string.create_material),
                    AddMaterialCreate(activity)
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    activity.getString(R.string.upload_image),
                    AddMaterialImageSelect(this,activity)
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    activity.getString(R.string.upload_video),
                    AddMaterialVideoSelect(this,activity)
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    activity.getString(R.string.input_phone_file),
                    AddMaterialLocalFileSelect(activity)
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    activity.getString(R.string.upload_audio),
                    AddMaterialAudioSelect(activity)
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    "新建文件夹",
                    AddMaterialFolderCreate(this,activity)
                )
            )
            .show(requireActivity())
    }

    /**
     * 拦截back键，退出编辑模式
     */
    override fun onBackPressedSupport(): Boolean {
        // While in edit mode, back only leaves edit mode and consumes the event; otherwise the
        // default handling applies.
        if (mIsInEditMode) {
            onlyExitEditMode()
            return true
        }
        return super.onBackPressedSupport()
    }


    companion object {
        const val ANIMATION_DURATION = 200L
        const val KEY_DIR_ID = "dir_id"
        const val KEY_DIR_TITLE = "dir_title"
        /**
         * Both arguments default to null, which makes the fragment show the root folder; the keys
         * are read back in initialize.
         */
        fun newInstance(dirId: String? = null, dirTitle: String? = null): SelfMaterialListFragment {
            val bundle = Bundle()
            bundle.putString(KEY_DIR_ID, dirId)
            bundle.putString(KEY_DIR_TITLE, dirTitle)
            val fragment = SelfMaterialListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
