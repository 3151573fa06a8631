/*
 * Builds the teacher's tools menu, where each row comes from a shared item layout whose children
 * are filled in during initView and opened by click handlers set in initListener. initialize
 * registers the HomeworkViewModel observers before the views are set up, so results that arrive
 * later find their handlers already in place. onUiShow and pull-to-refresh both call
 * getNewSubmitNum, which asks the view model for two counts. The two result handlers stop the
 * refresh spinner and toggle the badge dot on the homework row or the question row.
 */
package com.dalvator.teacher.modules.tool

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.homework.CorrectHomeworkActivity
import com.dalvator.teacher.modules.homework.HomeworkEditorManager
import com.dalvator.teacher.modules.homeworknew.HomeworkViewModel
import com.dalvator.teacher.modules.homeworknew.bean.NewSubmitBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.tool.qa.bean.QAUnCheckedBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.CheckPermissionUtils
import org.koin.android.viewmodel.ext.android.getViewModel

class ToolsFragment : BaseFragment() {

    /**
     * Obtained through Koin's getViewModel on first access, which happens in initViewModel during
     * initialize.
     */
    private val mViewModel: HomeworkViewModel by lazy {getViewModel<HomeworkViewModel>()}
    /**
     * Not private because it is passed to AppUpgradeUtil when the micro-lesson row is tapped.
     */
    val mRemoteViewModel: RemoteConfigViewModel by lazy {getViewModel<RemoteConfigViewModel>()}

    companion object {
        fun newInstance(): ToolsFragment {
            return ToolsFragment()
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_tools
    }

    override fun initialize(rootView: View) {
        super.initialize(rootView)

        initViewModel()

        initView()

        checkAndShowOrgImg()

        initListener()
    }

    private fun initListener() {
        // The permission check runs on every tap. When permission is granted it opens the
        // correction screen with no picture URLs; when it is denied it logs and shows a toast.
        requireView().findViewById<View>(R.id.correctHomeworkLayout).setOnClickListener {
            CheckPermissionUtils()
                .checkMicAndCameraPermission(mActivity, {
                    Navigator.showCorrectHomeworkActivity(requireActivity())
                }, {
                    Logger.d("没有麦克风或摄像头权限禁止进入")
                    toast("没有麦克风或相机权限")
                })
        }

        requireView().findViewById<View>(R.id.recordVideoLayout).setOnClickListener {

            // Stores the drawing area size in SCDrawingDefines' shared fields before
            // createBlankPicture runs. For example, a 1080x2340 screen with an 80px status bar
            // gives a width of 1080 and a visible height of 2260.
            val screenHeight = DisplayUtils.getScreenHeightPixels(requireContext())
            val screenWidth = DisplayUtils.getScreenWidthPixels(requireContext())
            Logger.d("recordVideoLayout : screen height  $screenHeight -- screen width  $screenWidth")
            SCDrawingDefines.visibleDrawingWidth = screenWidth
            SCDrawingDefines.visibleDrawingHeight = screenHeight - DisplayUtils.getStatusBarHeight(requireContext())
            HomeworkEditorManager.createBlankPicture(requireActivity()) {
                Logger.d(it)
                // Permissions are checked only after the blank picture has been created. A denial
                // here only logs and, unlike the correction row, shows no toast.
                CheckPermissionUtils()
                    .checkMicAndCameraPermission(mActivity, {
                        // The path of the newly created blank picture is passed as the only entry
                        // in urls.
                        Navigator.showCorrectHomeworkActivity(requireActivity(), urls = arrayListOf(it), from = CorrectHomeworkActivity.FROM_VIDEO_RECORD)
                    }, {
                        Logger.d("没有麦克风或摄像头权限禁止进入")
                    })

            }

        }
        //视频列表
        requireView().findViewById<View>(R.id.editVideoLayout).setNoDoubleClickCallback {
            Navigator.showToolsVideoListActivity(requireActivity())
        }
        //录制微课
        requireView().findViewById<View>(R.id.courseRecordLayout).setNoDoubleClickCallback {
            // The no-upgrade callback and the check-failure callback make the same call, so a
            // failed upgrade check still lets the teacher into the live class screen with the
            // arguments "0", "0" and 1.
            AppUpgradeUtil(
                requireActivity() as BaseActivity,
                mRemoteViewModel,
                true,
                noUpgradeCallback = {
                    Navigator.showLiveClassAndCheckPermission(requireActivity(), "0", "0" , 1)
                },
                checkFailureCallBack = {
                    Navigator.showLiveClassAndCheckPermission(requireActivity(), "0", "0" , 1)
                }
            ).checkUpgradeApp()
        }

        //视频管理
        requireView().findViewById<View>(R.id.videoManageLayout).setNoDoubleClickCallback {
            Navigator.showVideoManageListActivity(requireActivity())
        }
        // 课后作业
        requireView().findViewById<View>(R.id.mHomeworkLayout).setNoDoubleClickCallback {
            Navigator.showHomeworkListPageActivity(requireActivity())
        }
        //问题答疑
        requireView().findViewById<View>(R.id.mQALayout).setNoDoubleClickCallback {
            Navigator.showQAListActivity(requireActivity())
        }
    }

    /**
     * Sends two independent requests. Each result handler calls stopRefresh, so whichever response
     * arrives first ends the pull-to-refresh animation.
     */
    private fun getNewSubmitNum(){
        mViewModel.getNewSubmitNum()
        mViewModel.hasUnCheckedQuestion()
    }
    private fun initView() {
        // Only pull-to-refresh is enabled; load-more is turned off and its callback does nothing.
        requireView().findViewById<MyRefreshView>(R.id.mRefreshView).run {
            setPullRefreshEnable(true)
            setPullLoadEnable(false)
            setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {


                override fun onRefresh() {
                    getNewSubmitNum()
                }

                override fun onLoadMore(isSlience: Boolean) {
                }

            })
        }

        // Sizes the spacer view to the status bar height so the content starts below the status
        // bar.
        requireView().findViewById<View>(R.id.statusBar).adjustHeight(DisplayUtils.getStatusBarHeight(requireContext()))

        // Every menu row uses child views with the same ids, so each findViewById inside run
        // searches only that row's subtree.
        requireView().findViewById<View>(R.id.correctHomeworkLayout).run {
            findViewById<View>(R.id.newImgView).beGone()
            findViewById<ImageView>(R.id.menuImageView).setImageResource(R.drawable.ic_correct_homework)
            findViewById<TextView>(R.id.menuTitleText).setText(R.string.correct_homework_title)
            findViewById<TextView>(R.id.menuSubTitleText).setText(R.string.correct_homework_subtitle)
        }

        requireView().findViewById<View>(R.id.recordVideoLayout).run {
            findViewById<View>(R.id.newImgView).beGone()
            findViewById<ImageView>(R.id.menuImageView).setImageResource(R.drawable.ic_record_video)
            findViewById<TextView>(R.id.menuTitleText).setText(R.string.record_video_title)
            findViewById<TextView>(R.id.menuSubTitleText).setText(R.string.record_video_subtitle)
        }

        // 录制微课
        requireView().findViewById<View>(R.id.courseRecordLayout).run {
            findViewById<View>(R.id.newImgView).beGone()
            findViewById<ImageView>(R.id.menuImageView).setImageResource(R.drawable.icon_tools_record_video)
            findViewById<TextView>(R.id.menuTitleText).text = "录制微课"
            // The info text is assigned and then hidden on the next line, so this row shows only
            // its title and subtitle.
            findViewById<TextView>(R.id.menuTitleInfoText).text = "(最长可录制15分钟)"
            findViewById<TextView>(R.id.menuTitleInfoText).beGone()
            findViewById<TextView>(R.id.menuSubTitleText).text = "和直播课堂一样的体验"
        }

        requireView().findViewById<View>(R.id.editVideoLayout).run {
            findViewById<View>(R.id.newImgView).beGone()
            findViewById<ImageView>(R.id.menuImageView).setImageResource(R.drawable.ic_edit_video)
            findViewById<TextView>(R.id.menuTitleText).setText(R.string.edit_video_title)
            findViewById<TextView>(R.id.menuSubTitleText).setText(R.string.edit_video_subtitle)

            val span = SpannableStringBuilder("(来自课程回放和本地视频)")
            // Colours the characters at indices 3 through 6 blue, because the end index 7 is
            // exclusive. EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
            // either edge of the span.
            span.setSpan(ForegroundColorSpan(Color.BLUE), 3,7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.menuTitleInfoText).text = span
            // This is the only row that shows its info text after setup.
            findViewById<TextView>(R.id.menuTitleInfoText).beVisible()
        }

        requireView().findViewById<View>(R.id.videoManageLayout).run {
            findViewById<View>(R.id.newImgView).beGone()
            findViewById<ImageView>(R.id.menuImageView).setImageResource(R.drawable.icon_tools_video_manager)
            findViewById<TextView>(R.id.menuTitleText).text = "视频管理"
            findViewById<TextView>(R.id.menuTitleInfoText).text = "(支持分享到微信,朋友圈...)"
            findViewById<TextView>(R.id.menuTitleInfoText).setTextColorRes(R.color.blue_3a78e6)
            findViewById<TextView>(R.id.menuSubTitleText).text = "在这里查看保存的视频"
            findViewById<TextView>(R.id.menuTitleInfoText).beGone()
        }

        requireView().findViewById<View>(R.id.mHomeworkLayout).run {
            // The homework and question rows start with the badge made invisible rather than gone.
            // These are the only two badges that handleNewSubmitNum and handleQAUnChedked change
            // later.
            findViewById<View>(R.id.newImgView).beInvisible()
            findViewById<ImageView>(R.id.menuImageView).setImageResource(R.drawable.icon_tools_homework_manager)
            findViewById<TextView>(R.id.menuTitleText).text = "课后作业"
            findViewById<TextView>(R.id.menuSubTitleText).text = "课程结束后给学生布置作业"
            findViewById<TextView>(R.id.menuTitleInfoText).beGone()
        }

        requireView().findViewById<View>(R.id.mQALayout).run {
            findViewById<View>(R.id.newImgView).beInvisible()
            findViewById<ImageView>(R.id.menuImageView).setImageResource(R.drawable.ic_qa)
            findViewById<TextView>(R.id.menuTitleText).text = "问题答疑"
            findViewById<TextView>(R.id.menuSubTitleText).text = "为学生答疑解惑"
            findViewById<TextView>(R.id.menuTitleInfoText).beGone()
        }

    }

    private fun checkAndShowOrgImg() {
    }

    private fun initViewModel() {
        // Failures from either request go to handleFailure. Those paths do not call stopRefresh,
        // so a failed request leaves stopping the spinner to whichever request succeeds.
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.mNewSubmitNumSuccess, ::handleNewSubmitNum)
        observe(mViewModel.mQAUnCheckedBean, ::handleQAUnChedked)
    }

    /**
     * Called when the view model posts the new-submission result. The bean is nullable, and a null
     * bean or a null new_submit is treated as 0.
     */
    private fun handleNewSubmitNum(bean: NewSubmitBean?) {
        requireView().findViewById<MyRefreshView>(R.id.mRefreshView).stopRefresh()
        Logger.d("new_submit =" + bean?.new_submit)
        // Only a positive count shows the badge. For example, new_submit = 2 makes it visible,
        // while 0 or null makes it invisible again, so a badge shown earlier clears once the count
        // drops.
        if ((bean?.new_submit ?: 0) > 0) {
            requireView().findViewById<View>(R.id.mHomeworkLayout).findViewById<View>(R.id.newImgView).beVisible()
        }else{
            requireView().findViewById<View>(R.id.mHomeworkLayout).findViewById<View>(R.id.newImgView).beInvisible()
        }
    }

    /**
     * Mirrors handleNewSubmitNum for the unchecked-question count and drives the badge on the
     * question row.
     */
    private fun handleQAUnChedked(bean: QAUnCheckedBean?){
        requireView().findViewById<MyRefreshView>(R.id.mRefreshView).stopRefresh()
        // A null bean or a null unchecked count is treated as 0. A value of 1 or more shows the
        // badge, and anything else hides it.
        if((bean?.unchecked ?: 0) > 0){
            requireView().findViewById<View>(R.id.mQALayout).findViewById<View>(R.id.newImgView).beVisible()
        }else{
            requireView().findViewById<View>(R.id.mQALayout).findViewById<View>(R.id.newImgView).beInvisible()
        }
    }

    override fun onUiShow() {
        super.onUiShow()
        // Reloads both counts each time onUiShow runs, so the badges follow the latest server
        // values without a manual pull.
        getNewSubmitNum()

    }

}
