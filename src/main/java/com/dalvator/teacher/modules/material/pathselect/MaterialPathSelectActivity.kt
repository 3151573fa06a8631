/*
 * Lets the user browse a folder tree one level per screen and pick a target folder. The
 * MaterialPathSelectManager singleton carries state between stacked instances: each screen reads
 * nextDirId when created, sets it before opening a child screen, and passes its current folder to
 * complete() when confirmed. On start a screen requests its folder's contents and shows them in
 * the list, and a successful folder creation reloads them. Each instance observes the manager's
 * finish value and closes on any non-null value.
 */
package com.dalvator.teacher.modules.material.pathselect

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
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
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_material_move.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 资源的文件夹路径选择
 */
class MaterialPathSelectActivity : BaseActivity() {

    internal val mViewModel: MaterialViewModel by viewModel()

    /**
     * Starts as the manager's nextDirId, then becomes the dirId of each loaded listing (empty when
     * null). Reloads, new folders and the confirmed DirBean all use it.
     */
    private lateinit var mCurrDirId: String

    // 当前路径信息
    private var mDirBean: MaterialDirsBean? = null

    // 选择管理类
    private lateinit var mSelectManager: MaterialPathSelectManager
    /**
     * Chooses whether the listing adds default folders and whether onDestroy cancels the shared
     * manager.
     */
    private var mIsRootDir = false

    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        /**
         * 只有在上一个页面的管理类不为空时，进入，否则finish
         */
        if (MaterialPathSelectManager.getInstance() == null) {
            // mSelectManager stays uninitialized on this path, which is what the guard in
            // initialize and onDestroy checks.
            finish()
        } else {
            mSelectManager = MaterialPathSelectManager.getInstance()!!

            mCurrDirId = mSelectManager.nextDirId
            mIsRootDir = mSelectManager.isRootDir()
            // Observers are attached only when a manager exists, so handlers that use
            // mSelectManager never run without one.
            initViewModel()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_material_move
    }

    override fun initialize() {
        // Skips building the views when beforeOnCreate finished the page for lack of a manager.
        if (!::mSelectManager.isInitialized) return
        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestDirContents(mCurrDirId)
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }

        // title title文字
        titleView.setTitle(mSelectManager.getOperateTile())

        // title 完成按钮点击
        titleView.setOnRightBtnClickListener {

            // Before the first listing arrives mDirBean is null, so confirming sends
            // DirBean(nextDirId, "").
            val bean = DirBean(
                dirId = mCurrDirId,
                dirPath = mDirBean?.dirPath ?: ""
            )
            mSelectManager.complete(bean)
        }

        newFolderBtn.setNoDoubleClickCallback {
            MyEditDialog(this).setTitle("新建文件文件夹")
                .setHint("请输入文件夹名称")
                .setEditFinishListener {  contentStr->
                    mViewModel.requestCreateFolder(mCurrDirId, contentStr)
                }
                .show()
        }


        /**
         * 设置可以上拉刷新
         */
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setAutoLoadMore(true)
        refreshView.setXRefreshViewListener(
            object : MyRefreshView.SimpleXRefreshListener() {
                override fun onRefresh() {
                    initData()
                }

                override fun onLoadMore(isSlience: Boolean) {
                }
            }
        )


        recyclerView.layoutManager = LinearLayoutManager(applicationContext)

        // The list starts empty and is filled only by handleReqDirContentsSuc.
        val arrBean: ArrayList<Any> = ArrayList(0)
        // 设置适配器
        mRecycleViewAdapter = MaterialCommonListAdapter(arrBean, applicationContext, false)

        mRecycleViewAdapter.setOnItemClickListener { bean ->
            this.handleOnItemClick(bean)
        }
        recyclerView.adapter = mRecycleViewAdapter
    }

    /**
     * 列表项点击：进入所点击的子目录
     */
    private fun handleOnItemClick(bean: Any) {
        /**
         * 默认的目录 不可进入
         */
        if (bean is DefaultDirBean) {
            // The string resource takes the operation title as its format argument, so the toast
            // names the same action shown in the title bar.
            val toastStr = String.format(
                getString(R.string.can_not_operate_to_course_dir),
                mSelectManager.getOperateTile()
            )
            ToastUtils.showToast(toastStr)
        } else {

            if (bean is DirBean) {
                // A folder with a null or empty id is only logged. No page is opened and nextDirId
                // keeps its old value.
                if (!bean.dirId.isNullOrEmpty()) {
                    /**
                     * 当前文件夹id不为空的情况下，进入该子目录
                     */
                    mSelectManager.nextDirId = bean.dirId!!
                    // Each subdirectory opens a new instance of this same activity. The new page
                    // reads the id set just above through nextDirId, so it must be set
                    // first.
                    Navigator.showMaterialPathSelectActivity(this)
                } else {
                    Logger.d("dirId  is  null !")
                }
            }
        }
    }

    /**
     * viewModel 初始化
     */
    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestDirContentsSuccess, ::handleReqDirContentsSuc)
        observe(mViewModel.requestCreateFolderSuccess, ::handleSingleOperateReqAfter)
        observe(mSelectManager.finish, ::handleFinish)

    }

    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        // Both indicators are stopped so a failed pull-to-refresh does not keep spinning.
        refreshView.stopRefresh()
        refreshView.stopLoadMore()

        handleRequestFailure(failure)
    }

    /**
     * 当前是否完成了选择
     */
    private fun handleFinish(isFinish: Boolean?) {
        // Any non-null value finishes the page, false as well as true.
        if (null == isFinish) return

        finish()
    }

    /**
     * 新建文件夹 成功后，刷新当前界面
     */
    private fun handleSingleOperateReqAfter(isSuccess: Boolean?) {
        if (null == isSuccess) return

        // A false result leaves the list unchanged.
        if (isSuccess) {
            initData()
        }
    }

    /**
     * 获取目录成功后，解析数据 展示到列表中
     */
    private fun handleReqDirContentsSuc(bean: MaterialDirsBean?) {
        if (null == bean) return

        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)

        mDirBean = bean

        // 如果是当前文件夹是根目录也给添加默认文件夹
        mRecycleViewAdapter.setData(if (mIsRootDir) {
            mViewModel.parseToFoldersList(bean, true)
        } else {
            mViewModel.parseToFoldersList(bean, false)
        })

        // Later reloads and the confirm button use the id the server returned, not the one this
        // page started with.
        mCurrDirId = bean.dirId?: ""
    }

    override fun onDestroy() {
        // 只有当前Activity 销毁，并且当前页面是根目录页面时，释放
        if (::mSelectManager.isInitialized && mIsRootDir) {
            mSelectManager.cancel()
        }

        super.onDestroy()
    }
}
