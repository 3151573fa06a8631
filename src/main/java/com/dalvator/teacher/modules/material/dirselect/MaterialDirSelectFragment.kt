/*
 * Shows one level of a materials folder tree so the user can pick a target folder for an operation
 * held by the shared MaterialDirSelectManager instance. On initialize it reads the folder id from
 * its arguments, subscribes to view model results, then requests that folder's contents. Each
 * response refills the list and resets the title's left button. Tapping a folder asks the manager
 * whether it may be entered, and the parent activity then shows a fragment for that id. The right
 * title button hands the current id to the manager, and creating a folder reloads the list when it
 * succeeds.
 */
package com.dalvator.teacher.modules.material.dirselect

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.DefaultDirBean
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import kotlinx.android.synthetic.main.fragment_material_dir_select.view.*
import org.koin.android.viewmodel.ext.android.getViewModel

class MaterialDirSelectFragment : BaseFragment() {
    val mViewModel: MaterialViewModel by lazy {
        getViewModel<MaterialViewModel>()
    }


    private val mDetailViewModel: MaterialDetailViewModel by lazy {
        getViewModel<MaterialDetailViewModel>()
    }

    private lateinit var mParentActivity: MaterialDirSelectActivity

    /**
     * Holds the shown folder id, where an empty string stands for the root; it is read from
     * arguments and replaced by the loaded bean's dirId after each response.
     */
    private lateinit var mCurrDirId: String

    /**
     * Latest loaded contents, null until the first response; its parentDirId drives isRootDir and
     * back navigation.
     */
    private var mCurrMaterialDirsBean: MaterialDirsBean? = null

    lateinit private var mMaterialDirSelectManager: MaterialDirSelectManager

    private lateinit var  mRecycleViewAdapter: MaterialCommonListAdapter

    override fun layoutId(): Int {
        return R.layout.fragment_material_dir_select
    }

    override  fun initialize(rootView: View) {
        super.initialize(rootView)
        // Without a manager the fragment finishes and returns before anything else runs, since
        // every later step uses mMaterialDirSelectManager.
        if (MaterialDirSelectManager.materiaMoveManager == null) {
            finishActivity()
            return
        } else {
            mMaterialDirSelectManager = MaterialDirSelectManager.materiaMoveManager!!
        }
        if (mActivity is MaterialDirSelectActivity) {
            mParentActivity = mActivity as MaterialDirSelectActivity
        } else {
            finishActivity()
        }
        arguments?.let {
            mCurrDirId = it.getString(DIR_ID, "")
        }
        initViewModel()
        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestDirContents(mCurrDirId)
    }

    /**
     * At the root the left button reads cancel, finishing the activity and calling cancel on the
     * manager; elsewhere back shows the parent folder, falling back to "" (the root) when
     * parentDirId is missing. It is called again after each load because root status depends on
     * the loaded bean.
     */
    fun initTitleLeftBtn() {
        if (isRootDir()) {
            rootView.titleView.setLeftTitle("取消")
            rootView.titleView.setLeftTextViewClickListener {
                finishActivity()
                mMaterialDirSelectManager.cancel()
            }
        } else {
            rootView.titleView.setOnBackClickListener {
                val parentDirId = mCurrMaterialDirsBean?.parentDirId
                if (!parentDirId.isNullOrEmpty()) {
                    mParentActivity.showDirFragment(parentDirId)
                } else {
                    mParentActivity.showDirFragment("")
                }
            }
        }
    }

    private fun initView() {
        initTitleLeftBtn()
        rootView.titleView.setTitle(mMaterialDirSelectManager.getOperateTile())
        rootView.titleView.setOnRightBtnClickListener({
            // When complete returns false for the current id, the screen stays open and a toast is
            // shown instead.
            if (mMaterialDirSelectManager.complete(mCurrDirId)) {
                finishActivity()
            } else {
                ToastUtils.showToast("已在该文件夹中")
            }
        })
        rootView.newFolderBtn.setNoDoubleClickCallback {
            //新建文件夹
            MyEditDialog(requireActivity())
                .setTitle("新建文件文件夹")
                .setHint("请输入文件夹名称")
                .setEditFinishListener {
                    mViewModel.requestCreateFolder(mCurrDirId, it)
                }.show()
        }
        rootView.refreshView.setPullRefreshEnable(true)
        rootView.refreshView.setPullLoadEnable(true)
        rootView.refreshView.setAutoLoadMore(true)
        // Pull to refresh reloads the current folder; load more has an empty handler, and
        // handleReqDirContentsSuc turns it off after each load.
        rootView.refreshView.setXRefreshViewListener(object :
            MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })

        rootView.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mRecycleViewAdapter = MaterialCommonListAdapter(ArrayList<Any>(0),requireContext(),false)
        mRecycleViewAdapter.setOnItemClickListener (::handleOnItemClick)
        rootView.recyclerView.adapter = mRecycleViewAdapter
    }

    /**
     * Course folders (DefaultDirBean) are refused with a toast. For a DirBean, a null id is passed
     * to the manager as "", and navigation happens only if the manager allows it and the id is
     * non-empty.
     */
    private fun handleOnItemClick(bean: Any) {
        if(bean is DefaultDirBean){
            ToastUtils.showToast(String.format(getString(R.string.can_not_operate_to_course_dir),mMaterialDirSelectManager.getOperateTile()))
        }else if(bean is DirBean){
            val dirId = bean.dirId
            if(mMaterialDirSelectManager.onDirItemClick(dirId?:"")){
                if(!dirId.isNullOrEmpty()){
                    mParentActivity.showDirFragment(dirId)
                }else{
                    Logger.d("dirId  is  null !")
                }
            }else{
                ToastUtils.showToast(String.format(getString(R.string.can_not_operate_self), mMaterialDirSelectManager.getOperateTile()))
            }

        }
    }

    private fun initViewModel() {
        observe(this, mViewModel.failure,::handleFailure)
        observe(this, mViewModel.requestDirContentsSuccess,::handleReqDirContentsSuc)
        observe(this,mViewModel.requestCreateFolderSuccess,::handleSingleOperateReqAfter)

        observe(this, mDetailViewModel.failure,::handleFailure)
        observe(this, mDetailViewModel.requestMoveDirContentsSuccess,::handleReqSingleOperateSuccess)
        observe(this,mDetailViewModel.requestCopyDirContentsSuccess,::handleReqSingleOperateSuccess)
    }

    /**
     * Stops both refresh animations before the shared failure handling, so a failed request does
     * not leave the list spinning.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        rootView.refreshView.stopRefresh()
        rootView.refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    /**
     * Any non-null result, false included, calls complete with the current id, and its return
     * value is ignored.
     */
    private fun  handleReqSingleOperateSuccess(isSuccess: Boolean?){
        isSuccess?.let {
            mMaterialDirSelectManager.complete(mCurrDirId)
        }
    }

    /**
     * Only a true result reloads the folder, so the new folder shows up in the list.
     */
    private fun  handleSingleOperateReqAfter(isSuccess: Boolean?){
        isSuccess?.let {
           if(it){
               initData()
           }
        }
    }

    private fun handleReqDirContentsSuc(bean: com.dalvator.teacher.bean.MaterialDirsBean?) {
        rootView.refreshView.stopRefresh()
        rootView.refreshView.setloadMoreData(false)
        this.mCurrMaterialDirsBean = bean

        // A null bean keeps the previous id, while a bean whose dirId is null resets it to "" and
        // so to the root.
        if(bean != null){
            mCurrDirId = bean.dirId?:""
        }
        // The root flag is passed on to parseToFoldersList, which builds the list differently for
        // the top level.
        if (isRootDir()) {
            mRecycleViewAdapter.setData(mViewModel.parseToFoldersList(bean,true))
        } else {
            mRecycleViewAdapter.setData(mViewModel.parseToFoldersList(bean,false))
        }
        initTitleLeftBtn()
    }

    /**
     * True when the id is empty, when parentDirId converts by myToInt(0) to 0, or when parentDirId
     * is null or empty. For example, "0" counts as root and "17" does not. Before the first
     * response the bean is null, so the second check gives null and the third gives true, and any
     * id counts as root.
     */
    fun isRootDir(): Boolean {
        return if (mCurrDirId.isEmpty()) {
            true
        } else if (mCurrMaterialDirsBean?.parentDirId?.myToInt(0) == 0) {
            true
        } else if (mCurrMaterialDirsBean?.parentDirId.isNullOrEmpty()) {
            true
        } else {
            false
        }
    }

    companion object {
        const val DIR_ID = "dir_id"
        /**
         * Stores the folder id under DIR_ID; passing "" opens the root.
         */
        fun newInstance(dirId: String): MaterialDirSelectFragment {
            val args = Bundle()
            args.putString(DIR_ID, dirId)
            val fragment = MaterialDirSelectFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
