/*
 * Shows one directory level of the material select panel and lets the user pick materials whose
 * processing state allows use. On initialize it reads the directory id, title and edit-course flag
 * from arguments and takes the shared MaterialSelectPanelManager, closing the activity if there is
 * none. It then registers observers, wires the views and asks MaterialViewModel for the directory
 * contents. Each successful response overwrites the directory fields, marks every material as
 * selectable or already selected according to the manager, and replaces the adapter list.
 * Navigation, selection changes and completion all go through the manager, which reports selection
 * changes back through singleSelectChange.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.os.Bundle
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
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.fragment_material_select_panel_single_list.*
import org.koin.android.viewmodel.ext.android.getViewModel

class MaterialSelectPanelSingleListFragment : BaseDialogFragment() {
    companion object {
        const val KEY_DIR_ID = "dir_id"
        const val KEY_DIR_TITLE = "dir_title"
        const val KEY_IS_FROM_EDIT_COURSE_PAGE = "is_from_edit_course_page"
        /**
         * Leaving dirId null opens the root level, because initialize turns a missing id into an
         * empty string and so sets mIsRootDir.
         */
        fun newInstance(
            dirId: String? = null,
            dirTitle: String? = null,
            isFromEditCoursePage: Boolean = false
        ): MaterialSelectPanelSingleListFragment {
            val bundle = Bundle()
            bundle.putString(KEY_DIR_ID, dirId)
            bundle.putString(KEY_DIR_TITLE, dirTitle)
            bundle.putBoolean(KEY_IS_FROM_EDIT_COURSE_PAGE, isFromEditCoursePage)
            val frg = MaterialSelectPanelSingleListFragment()
            frg.arguments = bundle
            return frg
        }
    }

    /**
     * Starts from the arguments but is overwritten by the dirId of every response, so later
     * refreshes request whatever directory the server last reported.
     */
    var mDirId: String? = null
    var mDirTitle: String? = null
    /**
     * Filter chosen in the menu: "0" for all materials, "1" for documents, "3" for video. It is
     * ignored while the manager allows only video.
     */
    private var mMaterialType: String = "0"
    /**
     * Parent id from the last response; "0" here, like a root page, makes the back button return
     * to the selected list.
     */
    private var mParentDir: String = ""
    /**
     * Fixed once in initialize and never changed by responses; it hides the bottom bar and decides
     * what parseToFoldersList is asked to include.
     */
    private var mIsRootDir: Boolean = true
    private lateinit var mSelectManager: MaterialSelectPanelManager
    var mIsOnlyShowVideoMaterials = false
    lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    var isFromEditCoursePage = false
    private val mViewModel: MaterialViewModel by lazy {
        getViewModel<MaterialViewModel>()
    }

    //选择由本页的完成按钮结束时置为 true
    var mIsSelfFinish = false

    override fun layoutId(): Int {
        return R.layout.fragment_material_select_panel_single_list
    }

    override fun initialize(rootView: View) {
        super.initialize(rootView)

        mDirId = arguments?.getString(KEY_DIR_ID) ?: ""
        mDirTitle = arguments?.getString(KEY_DIR_TITLE) ?: ""
        isFromEditCoursePage = arguments?.getBoolean(KEY_IS_FROM_EDIT_COURSE_PAGE) ?: false

        mIsRootDir = mDirId.isNullOrEmpty()

        // Returning here leaves mSelectManager uninitialized, so none of the init steps below may
        // run when the manager is absent.
        if (MaterialSelectPanelManager.getMaterialSelectPanelManager() == null) {
            finishActivity()
            return
        }

        mSelectManager = MaterialSelectPanelManager.getMaterialSelectPanelManager()!!

        // Read only once, so a later change on the manager does not affect this page until it is
        // recreated.
        mIsOnlyShowVideoMaterials =
            mSelectManager.isOnlySelectVideoMaterial

        initViewModel()
        initView()
        initData()
    }

    /**
     * Called on start, on each filter choice and on pull-to-refresh. For example, with the
     * video-only flag set and menu filter "1", type becomes "3" and the document filter has no
     * effect; "0" sends a null type so folders are returned too.
     */
    internal fun initData() {
        //只看视频
        val type = if (mIsOnlyShowVideoMaterials) {
            "3"
        } else {
            mMaterialType
        }

        // type is "3" when the manager allows only video materials, otherwise the type chosen in
        // the menu.
        if (type == "0") {
            //全部资料 - 使用目录请求，包含文件和目录
            mViewModel.requestDirContents(
                mDirId, null,
                isFromEditCoursePage
            )
        } else {
            //筛选后的
            mViewModel.requestDirContents(
                mDirId, type,
                isFromEditCoursePage
            )
        }

    }

    private fun initView() {
        // A root page has no title bar and therefore no back handler; only subdirectories can step
        // back.
        if (mDirId.isNullOrEmpty()) {
            titleView.beGone()
        } else {
            titleView.setTitle(mDirTitle)
            titleView.setOnBackClickListener {
                // Goes up one level by reopening the parent through the manager, unless the parent
                // is the top, where the selected list is shown instead.
                if (mIsRootDir or (mParentDir == "0")) {
                    mSelectManager.showSelectedListFragment()
                } else {
                    mSelectManager.showDirFragment(
                        mParentDir,
                        isfromEditCoursePage = isFromEditCoursePage
                    )
                }
            }
        }

        completeBtn.setNoDoubleClickCallback {
            mIsSelfFinish = true
            mSelectManager.compelte()
        }

        // The bottom bar is shown only inside a subdirectory, never at the root.
        if (mIsRootDir) {
            bottomLayout.beGone()
        } else {
            bottomLayout.beVisible()
        }

        selectedListBtn.setNoDoubleClickCallback {
            MaterialSelectPanelManager.getMaterialSelectPanelManager()?.showAlreadySelectedList(this)
        }

        completeBtn.setNoDoubleClickCallback {
            mIsSelfFinish = true
            MaterialSelectPanelManager.getMaterialSelectPanelManager()?.compelte()
        }

        //初始化弹窗
        selectLayer.setNoDoubleClickCallback {
            // Each item stores its filter code and label and then reloads the current directory.
            MyMenuDialog.newInstance()
                .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.all_material),
                    action = {
                        mMaterialType = "0"
                        selectTV.text = getString(R.string.all_material)
                        initData()
                    }))
                .addMenuItem(MyMenuDialog.MenuItem(
                    getString(R.string.document),
                    action = {
                        selectTV.text = getString(R.string.document)
                        mMaterialType = "1"
                        initData()
                    }))
                .addMenuItem(MyMenuDialog.MenuItem(
                    getString(R.string.video),
                    action = {
                        selectTV.text = getString(R.string.video)
                        mMaterialType = "3"
                        initData()
                    }))
                .show(requireActivity())
        }

        //下拉刷新
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                // Reloads the current mDirId with the current filter; load-more has no handler
                // here.
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {}
        })

        // The adapter starts empty and is filled only by handleReqDirContentsSuc.
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        //初始化 recyclerview
        mRecycleViewAdapter =
            MaterialCommonListAdapter(
                ArrayList(0),
                requireContext(),
                mIsMoreViewShow = false,
                mIsSelectMaterial = true
            )
        mRecycleViewAdapter.setOnItemClickListener {
            handleOnItemClick(it)
        }
        mRecycleViewAdapter.setOnItemChildClickListener { view, any ->
            handleOnItemChildClick(view, any)
        }
        recyclerView.adapter = mRecycleViewAdapter
    }

    private fun handleOnItemChildClick(view: View, any: Any) {
        // The three branches sort materials by processing state. Unusable ones get isLocalSelect
        // cleared and the whole list redrawn, so the row shows as unselected again.
        if (any is MaterialBriefBean) {
            // 处理状态 0、4 可用，3 转换失败，其余为转换中
            if (any.materialFileProcessState == null ||
                any.materialFileProcessState == 0 ||
                any.materialFileProcessState == 4
            ) {
                // The resulting change comes back through singleSelectChange, whose observer
                // redraws the list.
                mSelectManager.updateSelection(any)
            } else if (any.materialFileProcessState == 3) {
                toast("此资料转换失败了，不能使用")
                any.isLocalSelect = false
                mRecycleViewAdapter.notifyDataSetChanged()
            } else {
                any.isLocalSelect = false
                mRecycleViewAdapter.notifyDataSetChanged()
                toast("此资料正在转换中，请稍候再试")
            }
        }
    }

    private fun handleOnItemClick(any: Any) {
        // Default folder opens the course folder view; a DirBean with a non-empty id opens that
        // subdirectory, with a placeholder name when dirName is null; null or empty ids are
        // ignored.
        if (any is DefaultDirBean) {
            mSelectManager.showSelectPanelCourseFolders(
                fromEditCoursePage = isFromEditCoursePage
            )
        } else if (any is DirBean) {
            any.dirId?.let { dir ->
                if (dir.isNotEmpty()) {
                    mSelectManager.showDirFragment(
                        dir,
                        any.dirName ?: "暂无名称",
                        isfromEditCoursePage = isFromEditCoursePage
                    )
                }
            }
        } else if (any is MaterialBriefBean) {
            // Type "1" opens the single-material detail only in usable states; "11" opens the
            // serial detail with no state check; any other type does nothing on a row tap.
            when (any.materialType) {
                "1" -> {
                    if (any.materialFileProcessState == null ||
                        any.materialFileProcessState == 0 ||
                        any.materialFileProcessState == 4
                    ) {
                        Navigator.showMaterialSelectSingleDetailActivity(
                            requireActivity(),
                            any.materialId ?: ""
                        )
                    } else if (any.materialFileProcessState == 3) {
                        toast("此资料转换失败了，不能使用")
                        return
                    } else {
                        toast("此资料正在转换中，请稍候再试")
                        return
                    }
                }
                "11" -> {
                    Navigator.showMaterialSelectSerialDetailActivity(
                        requireActivity(),
                        any.materialId ?: ""
                    )
                }
            }
        }
    }

    private fun initViewModel() {
        // Any non-null change redraws the list, so rows pick up selection flags the manager has
        // changed.
        observe(this, mSelectManager.singleSelectChange) {
            if (it != null) {
                mRecycleViewAdapter.notifyDataSetChanged()
            }
        }
        observe(this, mViewModel.failure) {
            handleFailure(it)
        }
        observe(this, mViewModel.requestDirContentsSuccess) {
            handleReqDirContentsSuc(it)
        }
    }

    /**
     * Stops both the refresh and load-more indicators, so a failed request does not leave a
     * spinner running.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun handleReqDirContentsSuc(bean: MaterialDirsBean?) {
        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)

        // A null bean clears the parent to "" and the id and title to null, which makes the next
        // refresh request with no directory id.
        mParentDir = bean?.parentDirId ?: ""
        mDirId = bean?.dirId
        mDirTitle = bean?.dirName

        titleView.setTitle(mDirTitle)

        // The root page passes true unless only videos are allowed; subdirectories always pass
        // false. For example, a video-only root passes false.
        val additionalAdapterItems = if (mIsRootDir) {
            mViewModel.parseToFoldersList(bean, !mIsOnlyShowVideoMaterials)
        } else {
            mViewModel.parseToFoldersList(bean, false)
        }

        // Flags are recomputed from the manager on every load, so selections made elsewhere show
        // up when this list is rebuilt.
        for (it in additionalAdapterItems) {
            if (it is MaterialBriefBean) {
                it.isCanLocalSelect = mSelectManager.isCanSelect(it)
                it.isLocalSelect = mSelectManager.isAlreadySelect(it)
            }
        }

        // Replaces the whole list rather than appending, which matches load-more being switched
        // off above.
        mRecycleViewAdapter.setData(additionalAdapterItems)
    }
}
