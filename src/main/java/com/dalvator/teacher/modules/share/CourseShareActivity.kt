/*
 * Lets a teacher turn one course schedule into a shareable poster image and then save it to the
 * gallery or send it through ShareHelper to QQ, WeChat or WeChat Moments. The schedule id arrives
 * as an intent extra. The course-detail request starts only after the observers that fill the
 * poster's text are registered, and a failed request shows a dialog whose button closes the
 * screen. A horizontal list of eight covers swaps the poster background, and tapping the poster
 * folds or unfolds that list with an animation. Each share or download action renders the poster
 * views into one composed bitmap on demand.
 */
package com.dalvator.teacher.modules.share

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.onGlobalLayout
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.share.MINE_SHARE_MEDIA
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.utils.FileUtils
import kotlinx.android.synthetic.main.activity_course_share.*
import org.koin.android.viewmodel.ext.android.getViewModel

class CourseShareActivity : BaseActivity(),View.OnClickListener {
    /**
     * Obtained lazily through Koin, so the same CourseDetailViewModel instance serves both the
     * observers in initViewModel and the request in initData.
     */
    private val mViewModel by lazy {this.getViewModel<CourseDetailViewModel>()}
    /**
     * Starts empty and gets its eight cover entries in initView.
     */
    private val mAdapter by lazy {CourseCoverAdapter(mutableListOf(),this)}
    /**
     * Read from the intent in beforeOnCreate and passed unchanged to the request, so it stays null
     * if the extra is absent.
     */
    private var mCourseScheduleId:String?=null
    var mCourseDetailBean: CourseDetailOutClassBean?=null
    /**
     * Height of bgListLayout captured in a global-layout callback. It stays 0 until that callback
     * runs, and hideCoverLayoutAnimation does nothing while it is 0.
     */
    private var mCoverGroupHeight = 0
    override fun layoutId(): Int=R.layout.activity_course_share

    /**
     * The intent extra is read before super.beforeOnCreate, so the id is already set before
     * onCreate starts the request.
     */
    override fun beforeOnCreate() {
        requestImmerse()
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        super.beforeOnCreate()
    }

    /**
     * Observers are attached before initData fires the request, so a quick result or failure is
     * not missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        initView()
        initData()
    }

    private fun initView(){
        bgListLayout.onGlobalLayout { mCoverGroupHeight = bgListLayout.height }
        coverRecyclerView.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        mAdapter.removeFooterView()
        coverRecyclerView.adapter = mAdapter

        // The switch is checked before its listener is attached, so this initial state does not
        // run the listener, and teacherPhoneTV keeps its layout visibility.
        phoneSwitchButton.isChecked = true

        phoneSwitchButton.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                teacherPhoneTV.beVisible()
            }else{
                teacherPhoneTV.beGone()
            }
        }

        // Tapping the poster area toggles the cover list. bgBlurIV forwards its taps here through
        // callOnClick, so both areas share one handler and its double-click guard.
        shareContentLayout.setNoDoubleClickCallback {
            hideCoverLayoutAnimation()
        }

        bgBlurIV.setNoDoubleClickCallback {
            shareContentLayout.callOnClick()
        }

        // Each entry holds a list thumbnail, a selected flag, the large image for coverMiddleIV
        // and the backdrop for bgBlurIV. Only index 1 starts selected, which matches the images
        // loaded at the end of initView.
        val coverBeanList = mutableListOf<CoverBeanData>()
        coverBeanList.add(CoverBeanData(R.drawable.bg_course_share_option1,false,R.drawable.bg_course_share_bg_big_option1,R.drawable.bg_course_share_bg_option1))
        coverBeanList.add(CoverBeanData(R.drawable.bg_course_share_option2,true,R.drawable.bg_course_share_bg_big_option2,R.drawable.bg_course_share_bg_option2))
        coverBeanList.add(CoverBeanData(R.drawable.bg_course_share_option3,false,R.drawable.bg_course_share_bg_big_option3,R.drawable.bg_course_share_bg_option3))
        coverBeanList.add(CoverBeanData(R.drawable.bg_course_share_option4,false,R.drawable.bg_course_share_bg_big_option4,R.drawable.bg_course_share_bg_option4))
        coverBeanList.add(CoverBeanData(R.drawable.bg_course_share_option5,false,R.drawable.bg_course_share_bg_big_option5,R.drawable.bg_course_share_bg_option5))
        coverBeanList.add(CoverBeanData(R.drawable.bg_course_share_option6,false,R.drawable.bg_course_share_bg_big_option6,R.drawable.bg_course_share_bg_option6))
        coverBeanList.add(CoverBeanData(R.drawable.bg_course_share_option7,false,R.drawable.bg_course_share_bg_big_option7,R.drawable.bg_course_share_bg_option7))
        coverBeanList.add(CoverBeanData(R.drawable.bg_course_share_option8,false,R.drawable.bg_course_share_bg_big_option8,R.drawable.bg_course_share_bg_option8))
        mAdapter.setData(coverBeanList)

        // Each icon and its text label share one id case in onClick, so either one triggers the
        // same action.
        wx.setViewClickListener(this)
        wx_text.setViewClickListener(this)
        wxCircle.setViewClickListener(this)
        wx_circle_text.setViewClickListener(this)
        qq.setViewClickListener(this)
        qq_text.setViewClickListener(this)
        download.setViewClickListener(this)
        download_text.setViewClickListener(this)
        cancelBtn.setViewClickListener(this)

        // Keeps a single selection: it clears every entry's flag, marks the tapped one and redraws
        // the whole list. It also shows that entry's large image and backdrop.
        mAdapter.setOnItemClickListener {
            if (it is CoverBeanData) {
                coverMiddleIV.loadFromUrl(it.bigImgRes,30,false)
                bgBlurIV.setImageResource(it.shareBgRes)
                mAdapter.data?.forEach {
                    run {
                        if (it is CoverBeanData) {
                            it.isSelected = false
                        }
                    }
                }
                it.isSelected = true
                mAdapter.notifyDataSetChanged()
            }
        }

        // Shows the preselected second cover so the poster matches the list before the user taps
        // anything.
        coverMiddleIV.loadFromUrl(coverBeanList[1].bigImgRes,30,false)
        bgBlurIV.setImageResource(coverBeanList[1].shareBgRes)
    }

    private fun View.setViewClickListener(listener: View.OnClickListener) {
        this.setOnClickListener(listener)
    }

    /**
     * showProgress is matched by hideProgress in both handleGetCourseDetailSuccess and
     * handleFailure.
     */
    private fun initData(){
        showProgress()
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }

    private fun initViewModel(){
        mViewModel.apply {
            observe(getDataSuccess, ::handleGetCourseDetailSuccess)
            observe(failure, ::handleFailure)
        }
    }

    /**
     * Acts as a toggle. If the list is at its full recorded height it shrinks to 0, otherwise it
     * grows from 0 to full. A list caught mid-animation is not at full height, so it restarts
     * growing from 0.
     */
    private fun hideCoverLayoutAnimation() {
        if (mCoverGroupHeight == 0) {
            return
        }

        var isReduceAnimation = false
        if (bgListLayout.height == mCoverGroupHeight) {
            //收缩动画
            isReduceAnimation = true
        }
        // The animated value runs from 0 to the full height in 400 ms. For a full height of 300, a
        // value of 120 gives 180 px while shrinking and 120 px while growing.
        val valueAnimator = ValueAnimator.ofFloat(0f,mCoverGroupHeight.toFloat())
        valueAnimator.duration = 400
        valueAnimator.start()
        valueAnimator.addUpdateListener {
            // animatedValue is typed Any, and converting it through its string form yields the
            // Float.
            val animatedValue = it.animatedValue.toString().toFloat()
            if (isReduceAnimation) {
                val newHeight = (mCoverGroupHeight - animatedValue).toInt()
                bgListLayout.adjustHeight(newHeight)
                // The adapter is refreshed on every frame so its items redraw as the container
                // height changes.
                mAdapter.notifyDataSetChanged()
            }else {
                bgListLayout.adjustHeight(animatedValue.toInt())
                mAdapter.notifyDataSetChanged()
            }
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
    }

    /**
     * A null bean skips all filling, so only the progress indicator is hidden. The teacher's
     * avatar, name, description, QR code and phone come from LoginManager, not from the bean.
     */
    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?){
        hideProgress()
        courseDetailBean?.apply {
            // With the public view shown, only a free course gets the free-live-class label.
            // Otherwise an open bystander switch also earns that label. Every other case tells
            // viewers to search the course number.
            if(this.isPublicViewShow()){
                if(this.isCourseFree()){
                    courseTypeTV.text = "免学费听直播课"
                }else{
                    courseTypeTV.text = "搜课程编号来上课"
                }
            }else{
                if(this.isOpenBystanderSwitch()||this.isCourseFree()){
                    courseTypeTV.text = "免学费听直播课"
                }else{
                    courseTypeTV.text = "搜课程编号来上课"
                }
            }
            val subjectStr = this.courseMoreDetail?.subjectName?:""
            val gradeStr = this.courseMoreDetail?.gradeName?:""
            // The tag format always gets two arguments. With grade "G" and subject "S" it receives
            // ("G", "S"); with only a grade it receives ("G", ""); otherwise it receives (subject,
            // ""), which is two empty strings when both are missing.
            if(subjectStr.isNotEmpty()&&gradeStr.isNotEmpty()) {
                courseTagTV.text =
                    String.format(getStringExt(R.string.course_share_tag), gradeStr, subjectStr)
            }else if(gradeStr.isNotEmpty()){
                courseTagTV.text =
                    String.format(getStringExt(R.string.course_share_tag), gradeStr, "")
            }else{
                courseTagTV.text =
                    String.format(getStringExt(R.string.course_share_tag), subjectStr, "")
            }
            // Start time combines the month-day string and the time string, both derived from
            // courseTime.
            courseStartTimeTV.text = "课程开始时间：${TimeUtils.getMDStr(this.courseTime)} ${TimeUtils.getMStr(this.courseTime)}"
            courseDurationTV.text = "课程时长：${this.getDurationStr()}"
            courseNameTV.text = this.courseContent
            courseNumberTV.text = this.courseScheduleId
            teacherAvatar.loadUserCircleIcon(LoginManager.getUserImageUrl(), 25f)
            teacherNameTV.text = LoginManager.getUserName()
            val desStr = LoginManager.getUserDescription()
            if(desStr.isNotEmpty()){
                teacherInfoTV.text = desStr
            }else{
                teacherInfoTV.text = "暂无简介"
            }
            // Falls back to the bundled app-download QR image when no invitation QR URL is stored.
            val qrCodeStr = LoginManager.getInvitationQrcodeUrl()
            if(qrCodeStr.isNullOrEmpty()){
                qrIV.loadFromUrl(R.drawable.app_download_qr)
            }else{
                qrIV.loadFromUrl(LoginManager.getInvitationQrcodeUrl())
            }
            // Stored contacts take priority. Without them the login phone number is shown with a
            // phone label.
            val userContactStr = LoginManager.getUserContacts()
            if(userContactStr.isNullOrEmpty()){
                teacherPhoneTV.text = "手机号:${LoginManager.getPhoneNumber()}"
            }else{
                teacherPhoneTV.text = userContactStr
            }
        }
    }

    /**
     * After the base handling and hiding progress, it builds a single-button tip dialog whose
     * callback finishes the activity.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        SingleButtonDialog(this,getStringExt(R.string.tip),"请求课程信息失败"){
            finishActivity()
        }
    }

    /**
     * Every action renders a fresh bitmap, and a null result only shows an image-error toast.
     * Downloading and QQ leave the screen open, while both WeChat targets finish the activity
     * right after calling share.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.download,R.id.download_text->{
                val shareBitmap = view2Bitmap()
                if(shareBitmap != null) {
                    if(FileUtils.saveBitmapToGallery(this,shareBitmap)){
                        toast("保存成功")
                    }else{
                        toast("保存失败")
                    }
                }else{
                    toast("生成图片错误")
                }

            }
            R.id.qq,R.id.qq_text->{
                val shareBitmap = view2Bitmap()
                if(shareBitmap != null) {
                    val shareInfo = ShareInfo.newImgShareInfo(shareBitmap)
                    ShareHelper.share(this,shareInfo,MINE_SHARE_MEDIA.QQ)
                }else{
                    toast("生成图片错误")
                }
            }
            R.id.wx ,R.id.wx_text->{
                val shareBitmap = view2Bitmap()
                if(shareBitmap != null) {
                    val shareInfo = ShareInfo.newImgShareInfo(shareBitmap)
                    ShareHelper.share(this,shareInfo,MINE_SHARE_MEDIA.WEIXIN)
                    finishActivity()
                }else{
                    toast("生成图片错误")
                }
            }
            R.id.wxCircle ,R.id.wx_circle_text->{
                val shareBitmap = view2Bitmap()
                if(shareBitmap != null) {
                    val shareInfo = ShareInfo.newImgShareInfo(shareBitmap)
                    ShareHelper.share(this,shareInfo,MINE_SHARE_MEDIA.WEIXIN_CIRCLE)
                    finishActivity()
                }else{
                    toast("生成图片错误")
                }
            }
            R.id.cancelBtn->{
                finishActivity()
            }
        }
    }

    private fun finishActivity(){
        finish()
    }

    /**
     * Combines three layers into a bitmap the size of shareViewLayout: the rendered
     * shareViewLayout, a scaled title image centred at the top, and shareContentLayout rendered on
     * its own. It returns null when the composition is skipped or throws.
     */
    private fun view2Bitmap(): Bitmap?{
        val width = View.MeasureSpec.makeMeasureSpec(shareViewLayout.width, View.MeasureSpec.EXACTLY)
        val height = View.MeasureSpec.makeMeasureSpec(shareViewLayout.height, View.MeasureSpec.EXACTLY)
        shareViewLayout.measure(width, height)
        shareViewLayout.layout(0, 0, shareViewLayout.measuredWidth, shareViewLayout.measuredHeight)
        val bigBitmap = Bitmap.createBitmap(shareViewLayout.width, shareViewLayout.height, Bitmap.Config.ARGB_8888)
        // The current position is saved here because the next layout call moves the view to the
        // origin so it draws unshifted into its own bitmap.
        val left = shareContentLayout.left
        val top = shareContentLayout.top
        val w = View.MeasureSpec.makeMeasureSpec(shareContentLayout.width, View.MeasureSpec.EXACTLY)
        val h = View.MeasureSpec.makeMeasureSpec(shareContentLayout.height, View.MeasureSpec.EXACTLY)
        shareContentLayout.measure(w, h)
        shareContentLayout.layout(0, 0, shareContentLayout.measuredWidth, shareContentLayout.measuredHeight)
        val smallBitmap = Bitmap.createBitmap(shareContentLayout.width,shareContentLayout.height,Bitmap.Config.ARGB_8888)
        // Centres the content in the background. For 1080x1920 and 900x1400 this gives a left of
        // 90 and a top of 260.
        var largeTop = (shareViewLayout.height - shareContentLayout.height) / 2
        val largeLeft = (shareViewLayout.width - shareContentLayout.width) / 2
        val canvasBig = Canvas(bigBitmap)
        canvasBig.drawColor(Color.TRANSPARENT)
        shareViewLayout.draw(canvasBig)
        val smallCanvas = Canvas(smallBitmap)
        smallCanvas.drawColor(Color.TRANSPARENT)
        shareContentLayout.draw(smallCanvas)
        var finalBitmap: Bitmap? = null

        val titleBitmap = BitmapFactory.decodeResource(resources,R.drawable.bg_course_share_bg_title)
        // The title is scaled to 162x27 dp, centred horizontally, and placed 15 dp below the
        // status bar.
        val titleWidth = DisplayUtils.dp2px(this, 162f)
        val titleHeight = DisplayUtils.dp2px(this, 27f)
        val titleBitmapResize = Bitmap.createScaledBitmap(titleBitmap, titleWidth, titleHeight, true)
        var titleLeft = (bigBitmap.width - titleBitmapResize.width)/2
        val statusHeight = DisplayUtils.getStatusBarHeight(this)
        var titleTop = statusHeight+DisplayUtils.dp2px(this,15f)

        // The content must not overlap the title's bottom edge, so it is moved to 37 dp below the
        // title's top, which leaves a 10 dp gap. With a 24 px status bar at density 3, titleTop is
        // 69 and the title ends at 150, so a top of 100 becomes 180.
        if(largeTop<titleTop+ DisplayUtils.dp2px(this,27f)){
            //重新计算位置
            largeTop = titleTop+DisplayUtils.dp2px(this,37f)
        }

        try {
            // The composition runs only when the background is strictly larger than the content in
            // both width and height. Otherwise finalBitmap stays null and the callers report an
            // error.
            if (bigBitmap.width > smallBitmap.width && bigBitmap.height> smallBitmap.height) {
                finalBitmap = Bitmap.createBitmap(bigBitmap.width, bigBitmap.height, Bitmap.Config.ARGB_8888)
                val newCanvas = Canvas(finalBitmap)
                newCanvas.drawBitmap(bigBitmap, 0f, 0f, null)
                newCanvas.drawBitmap(titleBitmapResize,titleLeft.toFloat(),titleTop.toFloat(),null)
                newCanvas.drawBitmap(smallBitmap, largeLeft.toFloat(), largeTop.toFloat(), null)
                newCanvas.save()
                newCanvas.restore()
            }
        } catch (e: Exception) {
            // On an exception the trace is printed and the method continues to the restore step,
            // returning whatever finalBitmap holds.
            e.printStackTrace()
        }
        //重新设置回去，防止影响到原始尺寸
        shareContentLayout.layout(left, top, left + shareContentLayout.width, top + shareContentLayout.height)
        return finalBitmap
    }

    companion object {
        /**
         * Intent extra key whose value beforeOnCreate reads as the course schedule id.
         */
        const val COURSE_SCHEDULE_ID = "course_schedule_id"
    }
}
