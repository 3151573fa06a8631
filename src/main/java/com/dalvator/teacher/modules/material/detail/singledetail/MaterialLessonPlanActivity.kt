/*
 * Shows the lesson plans attached to one page of a material as a vertical list, and lets the
 * teacher add or delete them. The material and page ids come from the launching intent.
 * beforeOnCreate registers the view-model observers before initialize builds the views and sends
 * the first list request. To add a plan, the teacher picks an album photo (which is composited
 * first) or a blank image. That image opens in the editor with REQUEST_CODE_HOMEWORK_EDIT, and the
 * picture URL the editor returns in onActivityResult creates the plan. Each successful create or
 * delete re-runs initData, so the list is fetched again rather than patched locally.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ResourceSelectFactory
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.homework.HomeworkEditorManager
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentBean
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentsWrapBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.yanzhenjie.album.AlbumFile
import kotlinx.android.synthetic.main.activity_material_lesson_plan.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Collections

class MaterialLessonPlanActivity: BaseActivity() {

    /**
     * Created in initView. The observers registered in beforeOnCreate write to it, so it has to
     * exist before any list result is delivered.
     */
    private lateinit var mRecyclerViewAdapter: MaterialDetailMainListAdapter
    /**
     * When this is null or empty, initData sends no request and the list keeps the adapter's
     * initial empty data.
     */
    private var mMaterialId:String? = null
    /**
     * May be null. Requests send "" in its place, but createNewMyPlan skips creation entirely when
     * it is null or empty.
     */
    private var pageId:String? = null

    val mViewModel:MaterialDetailViewModel by viewModel()

    companion object{
        const val KEY_MATERIAL_ID="material_id"
        const val KEY_PAGE_ID="page_id"
        // Extra key under which the editor returns the edited picture URL that onActivityResult
        // reads.
        const val KEY_HOMEWORK_EDIT_PICTURE_URL="homework_edit_picture_url"
        // Shared by both "new plan" paths in handleWritingPlan. Only results with this code and
        // RESULT_OK lead to a new plan.
        const val REQUEST_CODE_HOMEWORK_EDIT = 1001
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        //从上一个页面传来的
        mMaterialId= intent.getStringExtra(KEY_MATERIAL_ID)
        pageId= intent.getStringExtra(KEY_PAGE_ID)
        // 注入
        ARouter.getInstance().inject(this)
        // Observers are attached before the layout and initData exist, so the first
        // requestMaterialPageComments response already has a listener.
        initViewModel()
    }

    override fun layoutId(): Int =R.layout.activity_material_lesson_plan

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    private fun initData() {
        if(!mMaterialId.isNullOrEmpty()){
            mViewModel.requestMaterialPageComments(mMaterialId!!,pageId?:"");
        }

    }


    //界面初始化
    private fun initView() {
        backBtn.setNoDoubleClickCallback {
            finish()
        }

        moreMenuIV.setNoDoubleClickCallback {
            // The only entry here opens the second-level menu built by handleWritingPlan.
            MyMenuDialog.newInstance().
                setTitle("更多操作")
                .addMenuItem(MyMenuDialog.MenuItem("写教案",::handleWritingPlan))
                .show(this)
        }

        val layoutManager = LinearLayoutManager(applicationContext);
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycleView.layoutManager = layoutManager;
        mRecyclerViewAdapter =
            MaterialDetailMainListAdapter(
                Collections.emptyList(),
                applicationContext
            )
        mRecyclerViewAdapter.removeFooterView()
        // A child click is treated as a delete request only for a comment bean with a non-empty
        // id. Confirming asks the view model to delete it, and the success event then triggers a
        // refetch.
        mRecyclerViewAdapter.setOnItemChildClickListener { _, obj ->
            if(obj is MaterialPageCommentBean){
                //在这里实现删除教案的功能，提示删除教案是否
                // 教案id
                val planId=obj.materialPageCommentId
                if(!planId.isNullOrEmpty()){
                    TwoButtonDialog(
                        activity = this,
                        title = "提示",
                        message = "确定删除该教案吗？",
                        onOk = {
                            mViewModel.deleteMaterialPageComments(obj.materialPageCommentId!!)
                        }
                    )
                }
            }
        }
        recycleView.adapter=mRecyclerViewAdapter
    }

    /**
     * Offers two sources for the new plan's image. Both open the editor with from = 3 and
     * REQUEST_CODE_HOMEWORK_EDIT, so the result is handled by onActivityResult.
     */
    fun handleWritingPlan(){
        MyMenuDialog.newInstance().
        setTitle("更多操纵")
            .addMenuItem(MyMenuDialog.MenuItem(
                title = "从相册选择",
                action = fun (){
                    // The single-select picker still returns a list. Only its first file is used,
                    // and an empty list or a path that no longer exists shows a toast instead.
                    val imageSingleSelect =
                        ResourceSelectFactory.createSystemImageSingleSelect(this).onResult { t: ArrayList<AlbumFile> ->
                            //错误处理
                            if(t.isNotEmpty() && FileUtils.isExist(t[0].path)){
                                //合成后才跳转去编辑
                                val path=t.first().path
                                // The editor opens only inside the callback, with the composited
                                // file rather than the original album path.
                                HomeworkEditorManager.compositeMaterialPicture(activity = this,
                                path=path,
                                callback={file->
                                    Navigator.showCorrectHomeworkActivity(
                                        activity = this,
                                        requestCode = REQUEST_CODE_HOMEWORK_EDIT,
                                        urls = arrayListOf(file),
                                        from = 3
                                    )
                                })
                            }else{
                                toast("图片异常，请重新选择")
                            }
                        }
                    imageSingleSelect.start()
                })).addMenuItem(MyMenuDialog.MenuItem(title = "空白页",
            action = fun (){
                // 新增空白页的话，直接跳转到编辑，在这个页面编辑完成之后，要重新刷新这个页面
                Navigator.showCorrectHomeworkActivity(
                    activity = this,
                    requestCode = REQUEST_CODE_HOMEWORK_EDIT,
                    urls = arrayListOf(FileOutClassBean.createNewBlankImage()),
                    from = 3
                )
            }))
            .show(this)
    }

    private fun initViewModel() {
        // Every failure emitted by the view model hides the progress indicator and goes to the
        // shared request-failure handling.
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialPageCommentsSuc,::handleReqMaterialPageCommentsSuc)
        observe(mViewModel.requestCreateNewPanSuccess,::handleCreateNewPlanSuc)
        observe(mViewModel.deleteMaterialPageCommentsSuccess,::handleDeleteMaterialPageCommentsSuccess)
    }

    private fun handleDeleteMaterialPageCommentsSuccess(isSuccess: Boolean?){
        // A null value carries no result and is ignored. Any non-null value, true or false,
        // refetches the list.
        if(isSuccess==null){
            return;
        }
        //删除之后重新拉数据
        initData();
    }

    private fun handleCreateNewPlanSuc(isSuccess:Boolean?){
        // As with deletion, only the presence of a value is checked before refetching, not whether
        // it is true.
        if(isSuccess==null){
            return ;
        }else{
            //创建教案成功后，重新拉数据
            initData();
        }
    }

    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun handleReqMaterialPageCommentsSuc(materialPageCommentsWrapBean: MaterialPageCommentsWrapBean?){
        // A null wrapper is ignored. A null or empty comment list shows the empty placeholder;
        // otherwise the fetched list is passed to setData.
        if(materialPageCommentsWrapBean==null){
            return;
        }else{
            //数据绑定
            if(materialPageCommentsWrapBean.materialPageComments.isNullOrEmpty()){
                Logger.d("显示暂无教案........")
                //显示暂无教案的图片
                mRecyclerViewAdapter.showEmptyView(R.drawable.ic_empty_material,"暂无教案")

            }else{
                //显示列表
                mRecyclerViewAdapter.setData(materialPageCommentsWrapBean.materialPageComments)

            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled edit, or a result without the URL extra, creates nothing.
        if (requestCode == REQUEST_CODE_HOMEWORK_EDIT && resultCode == Activity.RESULT_OK) {
            // 编辑图片之后返回新的图片地址
            data?.extras?.getString(KEY_HOMEWORK_EDIT_PICTURE_URL)?.let {newPictureUrl->
                // 用户主动编辑的图片路，创建一个新的我的教案
                createNewMyPlan(newPictureUrl)
            }
        }
    }

    private fun createNewMyPlan(url:String){
        // A plan is created only when a page id is present. The resulting success event refetches
        // the list through handleCreateNewPlanSuc.
        if(!pageId.isNullOrEmpty()){
            mViewModel.requestCreateNewPan(mMaterialId!!,pageId?:"",url)
        }

    }



}
