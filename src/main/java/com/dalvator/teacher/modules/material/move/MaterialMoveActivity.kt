/*
 * Lets the user browse folders to pick a destination for moving or copying one item, driven by a
 * shared MaterialMoveManager that must exist before launch. Each folder level is its own instance
 * of this screen: tapping a folder stores its id as the manager's nextDirId and starts a new
 * instance, which reads that id in beforeOnCreate. The title's right button sends a move or copy
 * request into the current folder, and success hands that folder to the manager's complete. Every
 * instance observes the manager's finish data and closes on any non-null value.
 */
package com.dalvator.teacher.modules.material.move

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.DefaultDirBean
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 资料移动页
 * 需要启动本页前  初始化 MaterialMoveManager
 **/
class MaterialMoveActivity : BaseActivity() {

    private val mViewModel by viewModel<MaterialViewModel>()
    private val mDetailViewModel by viewModel<MaterialDetailViewModel>()
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    private lateinit var mMaterialMoveManager: MaterialMoveManager
    /**
     * Starts as the manager's nextDirId and is then replaced by the dirId of each contents
     * response; it is the target for create, move and copy requests.
     */
    private lateinit var mCurrDirId :String
    /**
     * Read once at creation; it picks the parse mode for the list and decides whether onDestroy
     * cancels the manager.
     */
    private var mIsRootDir = false
    override fun layoutId(): Int = R.layout.activity_material_move

    /**
     * Without a manager the screen finishes and the lateinit fields stay unset, which is why
     * initialize and onDestroy check isInitialized. nextDirId is copied now, because a deeper
     * instance overwrites it later.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        val materiaMoveManager = MaterialMoveManager.materiaMoveManager
        if (materiaMoveManager == null) {
            finish()
        } else {
            mMaterialMoveManager = materiaMoveManager
            mCurrDirId = mMaterialMoveManager.nextDirId
            mIsRootDir = mMaterialMoveManager.isRootDir()
            initViewModel()
        }
    }

    override fun initialize() {
        if (!::mMaterialMoveManager.isInitialized) return

        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestDirContents(mCurrDirId)
    }

    private fun initView() {
        findViewById<TitleView>(R.id.titleView).setOnBackClickListener {
            finish()
        }
        findViewById<TitleView>(R.id.titleView).setTitle(mMaterialMoveManager.getOperateTile())
        findViewById<TitleView>(R.id.titleView).setOnRightBtnClickListener {

            // Refuses a destination that the manager reports as already holding the item.
            if (mMaterialMoveManager.isInDir(mCurrDirId)) {
                ToastUtils.showToast("已在该文件夹中")
                return@setOnRightBtnClickListener
            }
            // Only a single id is ever sent, wrapped in a one-element list.
            val needMoveIds = mutableListOf<String>(mMaterialMoveManager.needMoveId)

            // 操作类型 0: 移动, 1: 复制; 文件类型 0 的 id 放在第一个列表, 其余放在第二个列表
            when (mMaterialMoveManager.operateType) {
                // For a move, a folder id goes in the first list and any other file type in the
                // second.
                MaterialMoveManager.OPERATE_TYPE_MOVE -> {
                    if (mMaterialMoveManager.fileType == MaterialMoveManager.FILE_TYPE_VALUE_DIR) {
                        mDetailViewModel.requestMoveDirContents(mCurrDirId, needMoveIds, null)
                    } else {
                        mDetailViewModel.requestMoveDirContents(mCurrDirId, null, needMoveIds)
                    }
                }
                // For a copy, a material id goes in the second list and any other file type in the
                // first.
                MaterialMoveManager.OPERATE_TYPE_COPY -> {
                    if (mMaterialMoveManager.fileType == MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL) {
                        mDetailViewModel.requestCopyDirContents(mCurrDirId, null, needMoveIds)
                    } else {
                        mDetailViewModel.requestCopyDirContents(mCurrDirId, needMoveIds, null)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.newFolderBtn).setNoDoubleClickCallback {
            MyEditDialog(this).setTitle("新建文件文件夹").setHint("请输入文件夹名称").setEditFinishListener {
                // A new folder is created inside the folder shown; a true result reloads the list
                // through handleSingleOperateReqAfter.
                mViewModel.requestCreateFolder(mCurrDirId, it)
            }.show()
        }
        findViewById<MyRefreshView>(R.id.refreshView).setPullRefreshEnable(true)
        findViewById<MyRefreshView>(R.id.refreshView).setPullLoadEnable(true)
        findViewById<MyRefreshView>(R.id.refreshView).setAutoLoadMore(true)
        findViewById<MyRefreshView>(R.id.refreshView).setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }


            // Nothing is paged; each contents response turns further loading off.
            override fun onLoadMore(isSlience: Boolean) {

            }
        })
        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(layoutManager)

        val infos = mutableListOf<Any>()
        mRecycleViewAdapter = MaterialCommonListAdapter(infos, applicationContext, false)
        mRecycleViewAdapter.setOnItemClickListener(::handleOnItemClick)
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mRecycleViewAdapter)

    }

    // 目录item点击回调
    private fun handleOnItemClick(bean: Any) {

        // Default course folders are rejected before the DirBean branch is reached.
        if (bean is DefaultDirBean) { // 默认课程文件夹
            ToastUtils.showToast(String.format(getString(R.string.can_not_operate_to_course_dir), mMaterialMoveManager.getOperateTile()))
        } else if (bean is DirBean) {
            val dirBean = bean
            // The folder that is itself being moved or copied cannot be opened as a target.
            if (mMaterialMoveManager.fileType == MaterialMoveManager.FILE_TYPE_VALUE_DIR
                && dirBean.dirId == mMaterialMoveManager.needMoveId) { //选择自身无法移动
                ToastUtils.showToast(String.format(getString(R.string.can_not_operate_self), mMaterialMoveManager.getOperateTile()))
            } else {
                val dirId = dirBean.dirId
                if (dirId.isNullOrEmpty()) {
                    Logger.d("dirId  is  null !")
                } else {
                    // Navigation goes one level deeper through the shared manager. For example,
                    // from folder A, tapping B sets nextDirId to B, and the new instance lists B
                    // while A stays underneath.
                    mMaterialMoveManager.nextDirId = dirId
                    Navigator.showMaterialMoveActivity(this)
                }
            }
        }
    }

    private fun initViewModel() {
        // Observers are registered in beforeOnCreate, ahead of the first request that initData
        // sends.
        observe(this, mViewModel.failure, ::handleFailure)
        observe(this, mViewModel.requestDirContentsSuccess, ::handleReqDirContentsSuc)
        observe(this, mViewModel.requestCreateFolderSuccess, ::handleSingleOperateReqAfter)
        observe(this, mDetailViewModel.failure, ::handleFailure)
        observe(this, mDetailViewModel.requestMoveDirContentsSuccess, ::handleReqSingleOperateSuccess)
        observe(this, mDetailViewModel.requestCopyDirContentsSuccess, ::handleReqSingleOperateSuccess)
        observe(this, mMaterialMoveManager.finish, ::handleFinish)
    }

    /**
     * Stops both refresh animations so the list does not stay spinning after an error.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
        findViewById<MyRefreshView>(R.id.refreshView).stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun handleFinish(isFinish: Boolean?) {
        if (isFinish == null) {
            return
        }
        finish()
    }

    /**
     * Any non-null result passes the current folder id to the manager's complete.
     */
    private fun handleReqSingleOperateSuccess(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }
        mMaterialMoveManager.complete(mCurrDirId)
    }

    /**
     * Only a true result reloads the contents of the current folder.
     */
    private fun handleSingleOperateReqAfter(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }
        if (isSuccess) {
            initData()
        }
    }

    private fun handleReqDirContentsSuc(bean: MaterialDirsBean?) {
        findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
        findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)

        // 最顶层目录与子目录分别解析
        if (mIsRootDir) {
            // The top level and subfolders are parsed differently, selected by the flag stored at
            // creation.
            val infos = mViewModel.parseToFoldersList(bean, true)
            mRecycleViewAdapter.setData(infos)
        } else {
            val infos = mViewModel.parseToFoldersList(bean, false)
            mRecycleViewAdapter.setData(infos)
        }
        if (bean != null) {
            // A response with no dirId sets the current id to an empty string.
            mCurrDirId  = bean.dirId?:""
        }
    }



    override fun onDestroy() {
        // Only an instance that began at the root cancels the manager. Deeper instances close
        // without touching it, so the instances below them keep working.
        if (::mMaterialMoveManager.isInitialized && mIsRootDir) {
            mMaterialMoveManager.cancel()
        }
        super.onDestroy()
    }
}
