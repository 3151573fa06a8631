/*
 * Shows a sharing page for one course. The course id comes from the launching intent, and the page
 * asks the view model for the course details. On success it fills a share card with the course and
 * teacher data; the card is inflated separately and never attached by this code. A click handler
 * then copies the course link, shares it to QQ, WeChat or Moments, or renders the card to a
 * bitmap, saves it to the gallery and offers to share it. Every share action waits until the
 * details have arrived, and a failed request closes the page through a dialog.
 */
package com.dalvator.teacher.modules.share

import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.copy
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toBitmap
import com.dalvator.common.extensions.toast
import com.dalvator.common.share.MINE_SHARE_MEDIA
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.management.SuperViewModel
import com.dalvator.teacher.utils.FileUtils

import kotlinx.android.synthetic.main.activity_course_share_new.*

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 课程分享
 */
class CourseShareNewActivity : BaseActivity(), View.OnClickListener {


    /**
     * Injected through Koin's viewModel delegate; initViewModel observes its success and failure
     * streams.
     */
    private val mViewModel: SuperViewModel by viewModel()

    /**
     * Set only in getCourseDetailSuccess. While it is null, every share, copy and save click in
     * onClick does nothing.
     */
    var mCourseDetailBean: ClassCourseDetailBean? = null

    private var mCourseId: String? = null // 课程ID

    override fun beforeOnCreate() {
        requestImmerse()
        // Read before super.beforeOnCreate(). When the extra is missing, initData sends an empty
        // string instead.
        mCourseId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        super.beforeOnCreate()
    }

    override fun layoutId() = R.layout.activity_course_share_new

    fun canShare() = true

    /**
     * The order matters: observers are registered before the request is sent, and initView creates
     * the lateinit mShareView before any success callback can touch it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()
        initView()
        initData()
    }

    /**
     * Resets the font scale to 1 so the user's system font size cannot change the text size on
     * this page. For example, a scale of 1.3 is forced back to 1 and the configuration is
     * reapplied. When the scale is already 1, nothing is changed.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        res?.apply {
            val config = configuration
            if (config != null && config.fontScale != 1f) {
                config.fontScale = 1f
                updateConfiguration(config, displayMetrics)
            }
        }
        return res
    }

    private lateinit var mShareView: View

    private fun initView() {
        // The view is inflated without a parent, so its size is set by hand to the full screen.
        // view2Bitmap later renders it at that same size.
        mShareView = LayoutInflater.from(this).inflate(R.layout.view_course_share_img, null)
        // Any exception here is swallowed, and the card then keeps the size defined in its layout.
        try {
            mShareView.layoutParams = RelativeLayout.LayoutParams(
                DisplayUtils.getScreenWidthPixels(this),
                DisplayUtils.getScreenHeightPixels(this)
            )
            val layoutParams = mShareView.findViewById<RelativeLayout>(R.id.shareContentLayout).layoutParams
            layoutParams?.apply {
                // The content block is the screen width minus 20dp. For example, on a 1080px-wide
                // screen where dp2px returns 60, the width is 1020px.
                this.width = DisplayUtils.getScreenWidthPixels(this@CourseShareNewActivity) - DisplayUtils.dp2px(this@CourseShareNewActivity, 20f)
            }
            mShareView.findViewById<RelativeLayout>(R.id.shareContentLayout).layoutParams = layoutParams
        } catch (e: Exception) {
        }

        // Each option's icon and its label get the same listener, and onClick handles their ids in
        // pairs.
        setViewClickListener(wx)
        setViewClickListener(wx_text)
        setViewClickListener(wxCircle)
        setViewClickListener(wx_circle_text)
        setViewClickListener(qq)
        setViewClickListener(qq_text)
        setViewClickListener(copy)
        setViewClickListener(copy_text)
        setViewClickListener(saveAndShareIV)
        setViewClickListener(saveAndShareTV)
        setViewClickListener(cancelBtn)
        // A tap on touchView closes the page; the no-double-click callback keeps repeated taps
        // from reaching finishActivity more than once.
        touchView.setNoDoubleClickCallback {
            finishActivity()
        }
    }

    private fun setViewClickListener(v: View) {
        v.setOnClickListener(this)
    }

    private fun initData() {
        showProgress()
        // 请求课程详情
        mViewModel.getClassCourseDetail(mCourseId ?: "")
    }

    private fun initViewModel() {
        observe(mViewModel.courseDetailSuccess, this::getCourseDetailSuccess)
        observe(mViewModel.courseDetailFailure, this::handleFailure)
    }

    /**
     * A null bean still hides the progress, but the card stays empty and mCourseDetailBean stays
     * null, so every share option remains inactive.
     */
    private fun getCourseDetailSuccess(bean: ClassCourseDetailBean?) {
        hideProgress()
        bean?.apply {
            mCourseDetailBean = this
            mShareView.findViewById<ImageView>(R.id.shareIconIV).setImageResource(R.drawable.icon_course_share)
            mShareView.findViewById<TextView>(R.id.courseStartTimeTV).text = "时间：${this.courseTimeInfo()}"
            mShareView.findViewById<TextView>(R.id.courseNumberTV).text = this.course_id
            mShareView.findViewById<ImageView>(R.id.teacherAvatar).loadUserCircleIcon(LoginManager.getUserImageUrl(), 25f)
            mShareView.findViewById<TextView>(R.id.courseNameTV).text = this.course_name
            // If the user has no description, a fixed motto is shown instead.
            if (LoginManager.getUserDescription().isNotEmpty()) {
                mShareView.findViewById<TextView>(R.id.descriptionTV).text = LoginManager.getUserDescription()
            } else {
                mShareView.findViewById<TextView>(R.id.descriptionTV).text = "非学无以广才，非志无以成学"
            }
            // If there is no invitation QR code URL, the bundled app-download QR image is used.
            if (LoginManager.getInvitationQrcodeUrl().isNullOrEmpty()) {
                mShareView.findViewById<ImageView>(R.id.qrIV)
                    .loadFromUrl(R.drawable.app_download_qr)
            } else {
                mShareView.findViewById<ImageView>(R.id.qrIV).loadFromUrl(LoginManager.getInvitationQrcodeUrl())
            }
            // If there are no contacts, the login phone number is shown, with a different label.
            if (LoginManager.getUserContacts().isNullOrEmpty()) {
                mShareView.findViewById<TextView>(R.id.teacherPhoneTV).text = "授课老师电话:${LoginManager.getPhoneNumber()}"
            } else {
                mShareView.findViewById<TextView>(R.id.teacherPhoneTV).text = "联系方式：${LoginManager.getUserContacts()}"
            }

            mShareView.findViewById<RelativeLayout>(R.id.appDownloadInfoLayout).beVisible()
        }
    }

    /**
     * There is no retry; the dialog's single button closes the page.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        hideProgress()
        SingleButtonDialog(this, getStringExt(R.string.tip), "获取班课信息失败，请重试") {
            finishActivity()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancelBtn -> {
                finishActivity()
            }
            R.id.copy, R.id.copy_text -> {
                if (mCourseDetailBean != null) {
                    val urlInfo = getShareUrl()
                    // With a null or empty link nothing happens: no toast appears and the page
                    // stays open.
                    if (!urlInfo.isNullOrEmpty()) {
                        urlInfo.copy(this)
                        toast("链接已复制")
                        finishActivity()
                    }
                }
            }
            R.id.qq, R.id.qq_text -> {
                if (mCourseDetailBean != null) {
                    startShare(MINE_SHARE_MEDIA.QQ)
                }
            }
            // The card is rendered first, then saved. Only after a successful save does the dialog
            // offer to share the same bitmap as an image to WeChat friends, and the page closes
            // after that share.
            R.id.saveAndShareIV, R.id.saveAndShareTV -> {
                if (mCourseDetailBean != null) {
                    val bitmap = view2Bitmap()
                    if (bitmap != null) {
                        if (FileUtils.saveBitmapToGallery(this, bitmap)) {
                            SingleButtonTipDialog(this, "图片已生成并保存在手机相册你也可以现在分享给微信好友", "分享给微信好友") {
                                ShareHelper.share(this, ShareInfo.newImgShareInfo(bitmap), MINE_SHARE_MEDIA.WEIXIN)
                                finishActivity()
                            }
                        } else {
                            toast("保存失败")
                        }
                    } else {
                        toast("生成图片错误")
                    }
                }
            }
            /**
             * 分享给微信好友，微信好友
             */
            R.id.wx, R.id.wx_text -> {
                if (mCourseDetailBean != null) {
                    startShare(MINE_SHARE_MEDIA.WEIXIN)
                    // The page closes 100 ms after the share starts. The Moments branch does the
                    // same, but the QQ branch leaves the page open.
                    postRunInMain({
                        finishActivity()
                    }, 100)
                }
            }
            R.id.wxCircle, R.id.wx_circle_text -> {
                if (mCourseDetailBean != null) {
                    startShare(MINE_SHARE_MEDIA.WEIXIN_CIRCLE)
                    postRunInMain({
                        finishActivity()
                    }, 100)
                }
            }
        }
    }

    /**
     * Returns null when no details have loaded or when the bean has no share URL.
     */
    private fun getShareUrl(): String? {
        return mCourseDetailBean?.getProductH5ShareUrl()
    }

    /**
     * 分享
     */
    private fun startShare(share: MINE_SHARE_MEDIA) {
        // Copying the mutable property into a local lets the null check smart-cast it.
        val bean = this.mCourseDetailBean
        if (bean != null) {
            val urlInfo = getShareUrl()
            if (!urlInfo.isNullOrEmpty()) {
                // Builds a link share from the URL, the course name as the title, an empty third
                // argument, and an invitation sentence built from the teacher's name.
                ShareHelper.share(
                    this,
                    ShareInfo.newH5ShareInfo(
                        urlInfo, // 链接
                        bean.course_name, // 标题
                        "",
                        "${bean.getTeacherName()}老师邀请你进教室，快来上课吧" // 内容
                    ),
                    share
                )
            } else {
                // An empty link shows a dialog whose button closes the page.
                SingleButtonDialog(this, "", "获取分享url失败请重试", "知道了") {
                    finishActivity()
                }
            }
        }
    }

    /**
     * 关闭页面
     */
    private fun finishActivity() {
        finish()
    }

    companion object {
        /**
         * The intent extra key that callers must use to pass the course id read in beforeOnCreate.
         */
        const val COURSE_SCHEDULE_ID = "course_schedule_id"

    }


    /**
     * Renders at the screen size set in initView. A null result makes onClick show the
     * image-generation error toast.
     */
    private fun view2Bitmap(): Bitmap? =
        mShareView.toBitmap(
            DisplayUtils.getScreenWidthPixels(this),
            DisplayUtils.getScreenHeightPixels(this)
        )
}
