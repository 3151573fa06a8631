/*
 * Shows and edits the signed-in lecturer's profile: avatar, nickname, introduction, contact and a
 * home-page switch. On start it registers observers on two view models, wires the click handlers,
 * then requests the lecturer info. The loaded info fills the views and is cached in mUserData,
 * which the edit dialogs use as their default text. Each edit shows a progress indicator and sends
 * one field through updateLecturerInfo; a successful update broadcasts "KEY_REFRESH_TEACHER_INFO"
 * and reloads the info, and the reload's handler hides the progress. Avatar changes go through the
 * album picker, whose result comes back to onAction.
 */
package com.dalvator.teacher.modules.mine.self

import android.graphics.Color
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.LecturerImageFile
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.bean.LecturerInfoBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_teacher_info.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File
import java.util.ArrayList

/**
 * Implementing Action lets the activity itself be handed to the album picker as its result
 * callback.
 */
class TeacherInfoActivity : BaseActivity(), Action<ArrayList<AlbumFile>>{


    companion object {
        const val TYPE_SELECT_USER_ICON = 1 //打开相册选择图片类型"头像"
    }

    /**
     * Observers are registered before the first request is sent, so that request's result already
     * has a handler.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        refreshData()
    }

    override fun layoutId(): Int {
        return R.layout.activity_teacher_info
    }

    /**
     * Last loaded lecturer info; it stays null until the first load succeeds, so a dialog opened
     * earlier starts with no nickname, or with empty text for introduction and contact.
     */
    protected var mUserData: LecturerInfoBean? = null

    private fun refreshData(){
        mViewModel.getLecturerInfo()
    }

    override fun enableSwipeBack(): Boolean {
        return false
    }

    private fun initView(){
        titleView.setOnBackClickListener {
            finish()
        }

        //老师主页
        teacherHomePageLayer.setNoDoubleClickCallback{
            Navigator.showTeacherHomePageActivity(this,LoginManager.getUserId())
        }

        userHeadLayer.setNoDoubleClickCallback{
            // The type is set before the picker opens because onAction reads it to decide what the
            // chosen picture is for.
            selectImgType = TYPE_SELECT_USER_ICON
            showSelectImagePanel()
        }

        teacherNameLayer.setNoDoubleClickCallback{
            MyEditDialog(this).setTitle("设置昵称").setHint("请输入昵称" )
                .setDefaultContentText(mUserData?.lecturerUserInfo?.userNickName).setEditFinishListener {
                    showProgress()
                    // Input is trimmed, so " Tom " is sent as "Tom"; only the nickname is passed
                    // here.
                    mViewModel.updateLecturerInfo(it.trim())
            }.show()

        }

        selfIntroductionLayer.setNoDoubleClickCallback{
            MyEditDialog(this).setTitle("设置简介").setHint("一句话介绍自己" )
                .setDefaultContentText(mUserData?.lecturerUserInfo?.description?:"").setEditFinishListener {
                    showProgress()
                    // Positions are fixed across these calls: the second carries the introduction,
                    // the third the contact and the fifth the home-page flag.
                    mViewModel.updateLecturerInfo(null, it.trim(), null,null,null)
                }.show()
        }

        contactWayLayer.setNoDoubleClickCallback{
            MyEditDialog(this).setTitle("设置联系方式").setHint("请输入手机号或微信号" )
                .setDefaultContentText(mUserData?.lecturerUserInfo?.userContacts?:"").setEditFinishListener {
                    showProgress()
                    mViewModel.updateLecturerInfo(null, null, it.trim(),null,null)
                }.show()
        }

        controlHomePageSwitch.setOnCheckedChangeListener { switchButton, isChecked ->
            showProgress()
            // the switch is checked when the home page is hidden, so the value sent is inverted
            mViewModel.updateLecturerInfo(null, null, null,null,!isChecked)
        }
    }

    private fun initViewModel(){
        observe(mViewModel.getLecturerInfoSuccess, ::handleGetLecturerInfoSuccess)
        observe(mViewModel.updateLecturerInfoSuccess, ::handleUpdateTeacherInfoSuccess)
        observe(mViewModel.failure, ::handleFailure)

        observe(mUploadFileViewModel.mUploadLecturerImageFileSuccess, ::handleUploadUserIconSuccess)
        observe(mUploadFileViewModel.mUploadFileFailure, ::handleFailure)
    }


    /**
     * The payload is not used; observers get 0, and the reload refreshes the views and hides the
     * progress started by the edit.
     */
    private fun handleUpdateTeacherInfoSuccess(backBean: LecturerImageFile?){
        ObservableManager.get().notify("KEY_REFRESH_TEACHER_INFO", 0)
        refreshData()
    }

    private fun handleUploadUserIconSuccess(fileResult: LecturerImageFile?){
        fileResult?.let {
            Logger.d("用户头像更新 " + fileResult.image_file_addr)
            headImage.loadUserIcon(fileResult.image_file_addr)
            ObservableManager.get().notify("KEY_REFRESH_TEACHER_INFO", fileResult)
        }
    }

    /**
     * Hides the progress indicator shown by any edit, so a failed request does not leave it
     * spinning.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun handleGetLecturerInfoSuccess(lecturerInfo: LecturerInfoBean?) {
        hideProgress()
        lecturerInfo?.run {
            mUserData = this

            headImage.loadUserIcon(lecturerUserInfo?.userProfile)

            teacherNameValue.text = lecturerInfo.lecturerUserInfo?.userNickName

            // Inverts the flag for the switch: isFeedCourseScheduleOn() true leaves it unchecked,
            // false checks it, and missing lecturerUserInfo falls back to true and leaves it
            // unchecked.
            controlHomePageSwitch.setChecked(!(lecturerInfo.lecturerUserInfo?.isFeedCourseScheduleOn() ?: true))

            // Plain let, not ?.let, so the block also runs for null; isNullOrEmpty then shows the
            // placeholder for both null and "".
            lecturerInfo.lecturerUserInfo?.description.let { content ->
                if (content.isNullOrEmpty()) {
                    selfIntroductionValue.text = "你还没有设置简介"
                } else {
                    selfIntroductionValue.text = content
                }
            }

            lecturerInfo.lecturerUserInfo?.userContacts.let { content ->
                if (content.isNullOrEmpty()) {
                    contactWayValue.text = "手机号/邮箱/微信"
                } else {
                    contactWayValue.text = lecturerInfo.lecturerUserInfo?.userContacts
                }
            }
        }
    }


    //============================================== 以下用户头像，姓名，简介等更改操作 ==============================================

    // 上传用户头像

    private var selectImgType = 0

    private val mViewModel by viewModel<TeacherInfoViewModel>()

    /**
     * Single choice with the camera entry enabled, so onAction gets at most one file; the picker
     * grid shows four columns.
     */
    private fun showSelectImagePanel(){
        Album.image(this)
            .singleChoice()
            .columnCount(4)
            .camera(true)
            .widget(
                Widget.newLightBuilder(this)
                    .title(getString(R.string.item_pick_album))
                    .statusBarColor(Color.WHITE)
                    .toolBarColor(Color.WHITE)
                    .build()
            )
            .onResult(this)
            .start()

    }
    /**
     * Only the first file's path is used, wrapped in a File; any selectImgType other than
     * TYPE_SELECT_USER_ICON, including the initial 0, ignores the result.
     */
    override fun onAction(result: ArrayList<AlbumFile>) {
        result?.let {
            when (selectImgType) {
                TYPE_SELECT_USER_ICON -> {
                    mViewModel.updateUserImage(File(result[0].path))
                }
            }

        }
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
    }

    //============================================== 以上用户头像，姓名，简介等更改操作 ==============================================

    //用户上传文件管理
    private val mUploadFileViewModel by viewModel<UploadFileViewModel>()



}
