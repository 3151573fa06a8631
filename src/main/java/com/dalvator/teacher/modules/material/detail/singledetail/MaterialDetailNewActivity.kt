/*
 * Shows one material's detail page as a vertical list of an author/info row followed by one row
 * per file page, and offers actions on it: edit info, edit, copy, move, download, delete, share,
 * like and save. Actions go through MaterialDetailViewModel, whose LiveData results are routed to
 * the handle* methods subscribed in initViewModel. The loaded detail is kept in materialDetail,
 * and the like and save handlers change its counters in place before refreshing the adapter.
 * Cross-page events arrive through ObservableManager keys registered in initialize and removed in
 * onDestroy, so other pages can make this one reload or close.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.common.download.MaterialDownloadHelper
import com.dalvator.teacher.common.download.ProgressDownloadListener
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDownloadUrlBean
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.bean.MaterialShareBean
import com.dalvator.teacher.modules.material.move.MaterialMoveManager
import com.dalvator.teacher.modules.material.ui.adapter.MaterialAuthorInfoBean
import com.dalvator.teacher.modules.material.ui.adapter.MaterialHomePageAdapter
import com.dalvator.teacher.modules.material.ui.adapter.MaterialPageInfoBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import kotlinx.android.synthetic.main.activity_material_detail_new.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File

class MaterialDetailNewActivity : BaseActivity(), ObserverFunction<Any> {


    /**
     * Injected by Koin; all network work for this page goes through it, and its results come back
     * only via the observers attached in initViewModel.
     */
    internal val mViewModel: MaterialDetailViewModel  by viewModel()
    private var mMaterialId: String? = null
    private var mAuthorInfoBean: MaterialAuthorInfoBean? = null
    /**
     * Read from the intent, defaulting to true when the extra is absent; true shows the
     * more-actions button and makes the like and save rows refuse with a toast instead of calling
     * the view model.
     */
    private var mIsCanEdit: Boolean = true
    /**
     * Stays null until the first detail response arrives, so every menu action and click handler
     * checks it before use; the like and save handlers edit its fields directly.
     */
    internal var materialDetail: MaterialDetailOutClassBean? = null
    /**
     * Created lazily with an empty list; rows are replaced wholesale by adaptData on each detail
     * load.
     */
    private val mRecyclerViewAdapter: MaterialHomePageAdapter by lazy { MaterialHomePageAdapter(ArrayList(), this) }
    // 下载文件时对应的原始资料id
    internal var currentRawMaterialId: String? = null

    /**
     * Reads the material id and edit flag from the intent extras before wiring the view model
     * observers.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mMaterialId = intent.getStringExtra(KEY_MATERIAL_ID)
        mIsCanEdit = intent.getBooleanExtra(KEY_IS_CAN_EDIT, true)
        ARouter.getInstance().inject(this)
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        // Registers this activity for three event keys; the same instance must be removed in
        // onDestroy so the manager stops calling a finished activity.
        ObservableManager.get().registerObserver("KEY_SINGLE_MATERIAL_CONTENT_CHANGE", this)
        // 资料删除了
        ObservableManager.get().registerObserver("KEY_MATERIAL_DELETED", this)
        ObservableManager.get().registerObserver("KEY_MATERIAL_BASE_INFO_EDIT", this)
        initView()
        initData()
    }

    override fun layoutId(): Int {
        return R.layout.activity_material_detail_new
    }

    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    /**
     * A content change reloads only when the sent id equals this page's material id; a deletion
     * closes the page only when the sent id equals the loaded material's parent folder id; a
     * base-info edit reloads whatever data was sent.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_SINGLE_MATERIAL_CONTENT_CHANGE" -> {
                if (data is String) {
                    if (data == mMaterialId) {
                        initData()
                    }

                }
            }
            "KEY_MATERIAL_DELETED" -> {
                if (data is String) {
                    if (data == materialDetail?.parentDirId) {
                        // 父文件夹已经删除，关闭当前页面
                        finish()
                    }
                }
            }
            "KEY_MATERIAL_BASE_INFO_EDIT" -> {
                // 主页信息修改后，进行刷新
                initData()
            }
        }

    }

    /**
     * A null or empty material id sends no request, so the list stays empty.
     */
    private fun initData() {
        mMaterialId?.takeIf { it.isNotEmpty() }?.let {
            mViewModel.requestMaterialDetail(it)
        }
    }

    private fun initView() {
        backBtn.setNoDoubleClickCallback {
            finish()
        }
        if (mIsCanEdit) {
            ctrlMaterialTV.beVisible()
        } else {
            ctrlMaterialTV.beGone()
        }
        ctrlMaterialTV.setNoDoubleClickCallback {
            // Builds a fresh menu on each tap; every item reads materialDetail at tap time, so
            // items do nothing while the detail has not loaded.
            MyMenuDialog.newInstance()
                    .setTitle("更多操作")
                    .addMenuItem(MyMenuDialog.MenuItem("简介", {
                        if (materialDetail == null) {
                            return@MenuItem
                        }
                        // Copies the loaded name, introduction, grade, subject, term and public
                        // flag into the edit bean; the three null arguments are passed as they
                        // stand.
                        Navigator.showMaterialBaseInfoEditActivity(this, MaterialEditBean(materialDetail!!.materialId, materialDetail!!.materialName,materialDetail!!.introduce, materialDetail!!.gradeName,materialDetail!!.subjectName, materialDetail!!.courseTermName,null,null,null,materialDetail!!.isPublic()))
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem("编辑", {

                        if (materialDetail == null) {
                            return@MenuItem
                        }
                        if (materialDetail?.materialId == null) {
                            return@MenuItem
                        }
                        Navigator.showMaterialEditActivity(this, materialDetail?.materialId
                                ?: "")
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.copy), {
                        if (materialDetail == null) {
                            return@MenuItem
                        }
                        if (materialDetail?.materialId == null) {
                            return@MenuItem
                        }
                        // Copy and move differ only in the operation type; on completion the
                        // result is broadcast under KEY_MATERIAL_MOVED for other pages to react
                        // to.
                        MaterialMoveManager(this, MaterialMoveManager.OPERATE_TYPE_COPY, materialDetail?.materialId
                                ?: "", MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL, materialDetail?.parentDirId
                                ?: "")
                                .setOnCompleteListener { ObservableManager.get().notify("KEY_MATERIAL_MOVED", it) }
                                .show()
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.move), {
                        if (materialDetail == null) {
                            return@MenuItem
                        }
                        if (materialDetail?.materialId == null) {
                            return@MenuItem
                        }
                        MaterialMoveManager(this, MaterialMoveManager.OPERATE_TYPE_MOVE, materialDetail?.materialId
                                ?: "", MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL, materialDetail?.parentDirId
                                ?: "")
                                .setOnCompleteListener { ObservableManager.get().notify("KEY_MATERIAL_MOVED", it) }
                                .show()
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.download), {
                        // Stores the raw material id before asking for download URLs, because
                        // handleGetDownloadUrlSuccess uses it to pick the matching entry from the
                        // returned list; a null raw id makes the item do nothing.
                        materialDetail?.let {
                            if (it.rawMaterialId != null) {
                                currentRawMaterialId = it.rawMaterialId

                                Logger.d("click download currentRawMaterialId =$currentRawMaterialId ")
                                mViewModel.getMaterialDownloadUrl(it.rawMaterialId!!)
                            }

                        }
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.delete), {
                        if (materialDetail == null) {
                            return@MenuItem
                        }
                        if (materialDetail?.materialId == null) {
                            return@MenuItem
                        }
                        // Null ids are sent as empty strings; the page reacts only when
                        // requestDeleteMaterialSuccess emits.
                        mViewModel.requestDeleteMaterial(materialDetail?.materialId
                                ?: "", materialDetail?.rawMaterialId ?: "")
                    }))
                    .show(this)
        }
        shareButton.setNoDoubleClickCallback {
            materialDetail?.materialId?.let {
                // The progress shown here is hidden either in handleRequestShareUrlSuccess or in
                // handleFailure, so both paths must keep calling hideProgress.
                showProgress()
                mViewModel.requestMaterialShareUrl(it)
            }
        }

        // Uses the application context for the layout manager and removes the adapter's footer
        // before attaching it.
        val lm = LinearLayoutManager(applicationContext)
        lm.orientation = RecyclerView.VERTICAL
        recycleView.layoutManager = lm
        mRecyclerViewAdapter.removeFooterView()
        recycleView.adapter = mRecyclerViewAdapter


    }

    private fun initViewModel() {
        // Each view model stream is bound to one handler; a new request result only reaches this
        // page if its LiveData is observed here.
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
        observe(mViewModel.mMaterialReactionSuccess, ::handleMaterialReactionSuccess)
        observe(mViewModel.mSaveMaterialSuccess, ::handleMaterialSaveSuccess)
        observe(mViewModel.requestDeleteMaterialSuccess, ::handleReqDeleteMaterialSuc)
        observe(mViewModel.getMaterialDownloadUrlSuccess, ::handleGetDownloadUrlSuccess)
        observe(mViewModel.requestMaterialShareUrlSuccess, ::handleRequestShareUrlSuccess)

    }

    /**
     * Progress is hidden even when the share data or the detail is null, in which case no share
     * dialog opens; the title and cover come from the loaded detail, the link from the response.
     */
    private fun handleRequestShareUrlSuccess(shareData: MaterialShareBean?) {
        hideProgress()
        shareData?.let {
            materialDetail?.let { detail ->
                val title = detail.materialName
                val coverUrl = detail.previewImage?.fileUrl
                ShareHelper.showShareDialogWithShareWeb(this, ShareInfo.newH5ShareInfo(it.link_url, title, coverUrl, "分享资料"))
            }
        }
    }

    /**
     * An empty or null list does nothing; otherwise the entry whose raw_material_id equals
     * currentRawMaterialId is used, and a missing match logs the first entry's id and shows a data
     * error toast.
     */
    private fun handleGetDownloadUrlSuccess(beans: List<MaterialDownloadUrlBean>?) {

        beans?.let {
            if (it.isNotEmpty()) {
                val bean = it.firstOrNull { it.raw_material_id == currentRawMaterialId }
                if (bean == null) {
                    Logger.d("服务器返回的下载文件raw_material_id= " + it[0].raw_material_id)
                    toast("数据错误")
                    return
                }
                // Only a process_state of 4 starts a download; any other state shows the server's
                // process_state_message instead.
                if (bean.process_state == 4) {

                    // For a material named "Lesson1" the file downloads as "Lesson1.temporary" and
                    // is renamed to "Lesson1.pdf" on success; without a name the current time in
                    // milliseconds is used as the base.
                    val fileName = materialDetail?.materialName ?: "${System.currentTimeMillis()}"
                    val fileTemporaryName = "$fileName.temporary"
                    val newFileName = "$fileName.pdf"

                    val downloadFolder = FileUtils.getMyMaterialDownloadPath(newFileName)
                    // If the final PDF already exists in the download folder, the download is
                    // skipped with a toast, so a second tap cannot overwrite it.
                    if (File(downloadFolder).exists()) {
                        toast("文件已下载", Toast.LENGTH_LONG)
                        return
                    }
                    val dialog = HorizontalProgressDialog(this)
                    // The task writes under the temporary name, so a half-written file never
                    // carries the final .pdf name checked above.
                    val task = arrayOf(MaterialDownloadHelper.createMyMaterialDownloadTask(bean.url, fileTemporaryName))
                    //我的资料库里面的下载用的是有进度条的下载
                    DownloadTask.enqueue(task, ProgressDownloadListener({}, {
                        // On completion the dialog closes, the temporary file is renamed to the
                        // final name and its path is shown.
                        dialog.dismiss()
                        //重命名文件
                        val currentFilePath = FileUtils.getMyMaterialDownloadPath(fileTemporaryName)
                        FileUtils.renameFile(currentFilePath, fileTemporaryName, newFileName)
                        toast("下载成功: ${FileUtils.getMyMaterialDownloadPath(newFileName)}", Toast.LENGTH_LONG)
                        Logger.d("文件下载成功 $newFileName   currentRawMaterialId=$currentRawMaterialId")
                    }, {
                        // On error the partial temporary file is deleted so the next attempt
                        // starts clean, then an error dialog is shown.
                        val errorFile = FileUtils.getMyMaterialDownloadPath(fileTemporaryName)
                        FileUtils.deleteLocalFile(errorFile)
                        dialog.dismiss()
                        SingleButtonDialog(this@MaterialDetailNewActivity, "", "下载出错请重试", "确定") {}
                    }) { process, count ->
                        dialog.setProgress((process.toFloat() / count * 100).toInt())
                    })

                } else {
                    //未成功
                    toast(bean.process_state_message, Toast.LENGTH_LONG)
                }

            }
        }
    }

    /**
     * Hides progress for every failure, which covers a share request that fails after
     * showProgress.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)

    }

    /**
     * A null result is ignored; on success the parent folder id is broadcast under
     * KEY_MATERIAL_DELETED, and observers, including this class's own observerFunction, compare it
     * with their parent folder id.
     */
    private fun handleReqDeleteMaterialSuc(isSuccess: Boolean?) {
        isSuccess ?: return
        ObservableManager.get().notify("KEY_MATERIAL_DELETED", this.materialDetail?.parentDirId
                ?: "")
        toast("删除成功")
        val runnable = Runnable { finish() }
        // Closes the page one second after the success toast, on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(runnable, 1000)
    }

    private fun handleMaterialSaveSuccess(isSuccess: Boolean?) {
        isSuccess ?: return
        toast("保存成功")
        materialDetail?.let {
            try {
                // The save count is kept as a string, so it is parsed with a fallback of 0,
                // incremented and written back, e.g. "12" becomes "13"; a thrown exception leaves
                // the count unchanged.
                it.save = (it.save.myToInt(0) + 1).toString()
            } catch (e: Exception) {
            }
            // 刷新收藏数量
            mRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The count, the dialog check and the flag flip all read the hearted state from before this
     * reaction, so their order matters: for heart "5" and hearted, the count becomes "4" and
     * hearted becomes "0"; if not hearted, "6" and "1".
     */
    private fun handleMaterialReactionSuccess(isSuccess: Boolean?) {
        isSuccess ?: return
        // 更新喜欢数量

        materialDetail?.let {
            try {
                var likeNum = it.heart.myToInt(0)
                if (it.isHearted()) {
                    likeNum--
                } else {
                    likeNum++
                }
                //更新数字
                it.heart = likeNum.toString()
            } catch (e: Exception) {
                Logger.d("转化失败")
            }
        }
        // The dialog shows only when the material was not hearted before this reaction, that is,
        // when the user has just liked it.
        if (materialDetail?.isHearted() != true) {
            //点赞才弹窗
            SingleButtonDialog(this, null, "你可以在上课中使用该资料，同时可以在我的喜欢里面找到该资料", "我知道了")
        }



        // 更新喜欢状态
        materialDetail?.let {


            // Flipped last because the count and dialog above must see the old state.
            if (it.isHearted()) {
                it.hearted = "0"
            } else {
                it.hearted = "1"

            }
        }
        // 刷新界面
        mRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * A null result is ignored; the bean replaces materialDetail so later actions and handlers
     * work on the newest data.
     */
    private fun handleReqMaterialDetailSuc(bean: MaterialDetailOutClassBean?) {
        bean ?: return
        materialDetail = bean

        adaptData(bean)
    }

    /**
     * Row 0 is always the author info; file pages follow numbered from 1 with the total, e.g.
     * three file items give (1 of 3), (2 of 3), (3 of 3). Null fileItems give a total of 0 and
     * only the author row.
     */
    private fun adaptData(bean: MaterialDetailOutClassBean) {
        val materialList: MutableList<Any> = mutableListOf()
        mAuthorInfoBean = MaterialAuthorInfoBean(mIsCanEdit, bean, ::handleLikeViewClicked, ::handleCopyViewClicked)
        materialList.add(mAuthorInfoBean!!)
        val fileItems = bean.fileItems
        val fileTotal = fileItems?.size ?: 0
        fileItems?.forEachIndexed { index, item ->
            val material = MaterialPageInfoBean(
                    item, index + 1, fileTotal, ::handleLessonPlanClicked)
            materialList.add(material)
        }
        mRecyclerViewAdapter.setData(materialList)
    }

    /**
     * Needs a non-empty material id; the page id comes from the clicked row.
     */
    private fun handleLessonPlanClicked(materialPageId: String) {
        if (mMaterialId.isNullOrEmpty()) return

        mMaterialId?.let {
            Navigator.showMaterialLessonPlanActivity(this, it, materialPageId)
        }

    }

    /**
     * Sends "1" when the material is currently hearted and "0" otherwise; the local state changes
     * only in handleMaterialReactionSuccess.
     */
    private fun handleLikeViewClicked() {
        if (mIsCanEdit) {
            toast("不能喜欢自己的资料")
        } else {
            //处理喜欢的事情
            materialDetail ?: return
            if (mMaterialId.isNullOrEmpty()) return

            if (materialDetail!!.isHearted()) {
                mMaterialId?.let {
                    mViewModel.requestMaterialReaction(it, "1")
                }
            } else {
                mMaterialId?.let {
                    mViewModel.requestMaterialReaction(it, "0")
                }
            }
        }
    }

    /**
     * Saving runs only after the user confirms in the dialog; a missing public flag is sent as "1"
     * and missing ids as empty strings.
     */
    private fun handleCopyViewClicked() {
        if (mIsCanEdit) {
            toast("不能保存自己的资料")
        } else {
            //处理收藏的事情
            materialDetail?.let {


                TwoButtonDialog(this, "保存资料", "保存成功后可以到我的资料库里查看",
                        onOk = {
                            mViewModel.saveMaterials(it.materialId ?: "", it.public
                                    ?: "1", it.rawMaterialId ?: "")
                        }

                )
            }


        }
    }


    companion object {
        const val KEY_HOMEWORK_EDIT_PICTURE_URL = "homework_edit_picture_url"

        // 是否可以编辑
        const val KEY_IS_CAN_EDIT = "is_can_edit"
        const val REQUEST_CODE_HOMEWORK_EDIT = 1001
        /**
         * Read together with KEY_IS_CAN_EDIT in beforeOnCreate; callers must set both extras when
         * starting this activity.
         */
        const val KEY_MATERIAL_ID = "material_id"
    }

}
