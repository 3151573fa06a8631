/*
 * A resizable panel for a live class that lists the ongoing course's materials, previews the pages
 * of the material in use, and lets the teacher switch material or page. init() and bindViewModel()
 * must run before show() or any tap, because the listeners use the fields they set. show() resets
 * the height, starts the entry animation and builds three RecyclerView adapters on first use, all
 * fed from the shared SCDataModelBean.mOngoingCourse. Choices go through confirmation dialogs and
 * then out through SCTeachingPlanToolsInterface, and the lists are refreshed 400 ms after a video,
 * audio or material switch. Dragging the handle resizes the content area, and dragging below a
 * minimum closes the panel.
 */
package com.dalvator.teacher.modules.live.panels.teachingplan

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.SCAnimationManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel
import com.dalvator.teacher.modules.live.networkbean.FileBean
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean

class SCTeachingPlanLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Nullable because it is created only in initCourseView; notifyCourseAdapter and the delayed
     * refreshes use a safe call, so before the first show() they do nothing.
     */
    private var mCourseAdapter: SCCourseListAdapter? = null
    /**
     * Assigned only in initPreviewView, so the drag handler and updatePreviewAdapter depend on
     * show() having run at least once.
     */
    private lateinit var mPreviewAdapter: SCCourseListAdapter
    /**
     * Assigned only in initTeachingPlanView; the go-to-current button handler reads its itemCount
     * to bound the scroll target.
     */
    private lateinit var mTeachingPlanAdapter: SCCourseListAdapter
    private lateinit var mAnimationManager: SCAnimationManager
    /**
     * Y of the last ACTION_DOWN relative to the drag handle; ACTION_UP resets it to 0.
     */
    private var oldY = 0F
    /**
     * Gates drag resizing; it is cleared once a drag collapses the panel, so the rest of that
     * gesture cannot trigger the hide again, and show() sets it back to true.
     */
    private var mIsTouch = true
    /**
     * Held in dp; show() converts it to pixels each time it resets the container height.
     */
    private var defaultHeight = 208F  //手动调整课程布局的默认高度
    private var mDragView: View
    /**
     * Upper bound for drag resizing, three quarters of the screen height; for example, a 1920 px
     * screen gives 1440. It is also the value passed to the hide animation.
     */
    private var mContentContainerHeight: Int = 0
    /**
     * Lower bound for drag resizing: the sum of the 25 dp and 20 dp conversions made in init.
     */
    private var mDragViewHeight: Int = 0
    /**
     * Must be set through bindViewModel before a material that is still converting is selected,
     * because selectMaterial then requests fresh details through it.
     */
    lateinit var mViewModel: SCLiveMaterialViewModel
    private lateinit var mTeachingPlanToolsInterface: SCTeachingPlanToolsInterface
    /**
     * Must be called before show(), hide() or any click handler runs, since those use the two
     * lateinit fields assigned here.
     */
    fun init(manager: SCAnimationManager, teachingPlanToolsInterface: SCTeachingPlanToolsInterface) {
        mAnimationManager = manager
        mTeachingPlanToolsInterface = teachingPlanToolsInterface
    }

    fun bindViewModel(viewModel: SCLiveMaterialViewModel) {
        mViewModel = viewModel
    }

    /**
     * Handles the details reloaded by selectMaterial's fallback branch. It first dismisses the
     * progress indicator shown there. A null bean does nothing more. A bean still converting gets
     * an explanatory dialog. Any other bean goes back through selectMaterial so the success and
     * failure branches apply to the fresh data.
     */
    private fun handleRequestMaterialsWithDetailSuccess(bean: MaterialDetailBean?) {
        if (context is BaseActivity) {
            (context as BaseActivity).hideProgress()
        }
        if (bean != null) {
            if (bean.isTransformation()) {//处于转换中，提示用户
                Logger.d("==========LiveBroadcast: 拉取服务器后此资料依然在转换中")
                SingleButtonDialog(
                        context as Activity,
                        "",
                        "当前资料正在转换中，暂不能使用，请稍后再试。",
                        "知道了"
                )
            } else {
                selectMaterial(bean)
            }
        }
    }

    /**
     * Only dismisses the progress indicator; no message is shown and the panel is left as it was.
     */
    private fun handleRequestMaterialsWithDetailFailure(failure: Failure) {
        if (context is BaseActivity) {
            (context as BaseActivity).hideProgress()
        }
    }

    /**
     * Returns the container whose height show() resets and the drag handle changes.
     */
    fun getContentView(): View {
        return findViewById(R.id.contentContainerLayout)
    }

    /**
     * Inflates the layout into this FrameLayout, so every findViewById below resolves inside the
     * panel; the course tab starts checked and visible.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_teaching_plan_layout, this)
        mDragView = findViewById(R.id.dragView)
        // Integer arithmetic: the multiply happens before the divide, so a 1921 px screen gives
        // 5763 / 4 = 1440.
        mContentContainerHeight = DisplayUtils.getScreenHeightPixels(context) * 3 / 4
        val dragHeight = DisplayUtils.dp2px(context, 25F)
        mDragViewHeight = dragHeight + DisplayUtils.dp2px(context, 20F)
        findViewById<LinearLayout>(R.id.addMaterialsLayout).beVisible()
        initListener()
        findViewById<RadioButton>(R.id.courseButton).isChecked = true
        findViewById<RelativeLayout>(R.id.courseContainerLayout).beVisible()
        findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).beGone()
        findViewById<RelativeLayout>(R.id.teachingPlanLayout).beGone()
        // The empty listener makes the container clickable, so taps inside it are consumed instead
        // of passing to views underneath.
        findViewById<RelativeLayout>(R.id.contentContainerLayout).setOnClickListener { }
    }

    private fun initListener() {
        // Closes the panel before handing control to the interface.
        findViewById<LinearLayout>(R.id.addMaterialsLayout).setOnClickListener {
            hide()
            mTeachingPlanToolsInterface.addMaterialsClicked()
        }
        findViewById<LinearLayout>(R.id.closePanelBtn).setNoDoubleClickCallback {
            hide()
        }
        // Finds the correlation position stored on the page last visited in the ongoing material
        // and smooth-scrolls the plan list to it, hiding the button. Positions outside the adapter
        // range are ignored: with 10 items, position 7 scrolls, while -1 or 10 do nothing.
        findViewById<Button>(R.id.goCurrentMaterialsButton).setNoDoubleClickCallback {
            val course = SCDataModelBean.mOngoingCourse!!
            val mOngoingMaterial = course.mOngoingMaterial
            mOngoingMaterial?.let {
                val lastVisitedPage = it.lastVisitedPageNum
                val currentCorrelation = it.fileItems!![lastVisitedPage].mCurrentCorrelationPosition
                if (currentCorrelation < mTeachingPlanAdapter.itemCount && currentCorrelation >= 0) {
                    findViewById<Button>(R.id.goCurrentMaterialsButton).beGone()
                    val smoothScroller = SCTopSmoothScroller(context)
                    smoothScroller.setTargetPosition(currentCorrelation)
                    findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).layoutManager?.startSmoothScroll(smoothScroller)
                }
            }
        }
        // Switches between the course list and the page preview; the teaching-plan layout is
        // hidden for both tabs.
        findViewById<RadioGroup>(R.id.menuContainerRadioGroup)
                .setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.courseButton -> {//课程配置
                            findViewById<RelativeLayout>(R.id.courseContainerLayout).beVisible()
                            findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).beGone()
                            findViewById<RelativeLayout>(R.id.teachingPlanLayout).beGone()
                        }
                        R.id.previewButton ->//课件预览
                        {
                            findViewById<RelativeLayout>(R.id.courseContainerLayout).beGone()
                            findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).beVisible()
                            findViewById<RelativeLayout>(R.id.teachingPlanLayout).beGone()
                        }
                    }
                }
        // Returns true for every event, so the handle receives the whole gesture stream.
        findViewById<ImageView>(R.id.dragView).setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    oldY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    oldY = 0f
                }
                MotionEvent.ACTION_MOVE -> {
                    if (mIsTouch) {
                        // oldY is not updated during MOVE, so each offset is measured from the
                        // down point and added to the container's current height. For example,
                        // with height 400, oldY 10 and event.y 30, the expected height is 420.
                        val offSet = event.y - oldY
                        val expectHeight = findViewById<RelativeLayout>(R.id.contentContainerLayout).height + offSet.toInt()
                        // Heights within the bounds are applied, heights above the maximum are
                        // ignored, and heights below the minimum collapse the panel.
                        if (expectHeight <= mContentContainerHeight && expectHeight >= mDragViewHeight) {
                            //预览资料变化
                            if (findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).isVisible()) {
                                // While the preview tab is showing, its adapter is rebound on each
                                // resize step.
                                mPreviewAdapter.notifyDataSetChanged()
                            }
                            findViewById<RelativeLayout>(R.id.contentContainerLayout).adjustHeight(expectHeight)
                        } else if (expectHeight < mDragViewHeight) {
                            // Blocks further resizing until show() re-enables it.
                            mIsTouch = false
                            mAnimationManager.hideTeachingPlanAnimation(mContentContainerHeight)
                            mTeachingPlanToolsInterface.hideLayoutCallBack()

                        }
                    }

                }
            }
            true
        }
    }

    /**
     * Dispatches on the conversion state of the chosen material. Converted materials are handled
     * by type (video, audio, document), failed ones get a dialog, and any other state reloads the
     * details from the server behind a progress indicator.
     */
    private fun selectMaterial(bean: MaterialDetailBean) {
        if (bean.isTransformationSuccess()) {
            if (bean.isVideoFile()) {
                // On confirmation the panel closes, the interface opens the video, and 400 ms
                // later the course, preview and plan lists are refreshed.
                TwoButtonDialog(context as Activity, "", "播放该视频？", "不用了", "好，播放", false,
                        null, {
                    hide()
                    mTeachingPlanToolsInterface.onOpenVideo(bean)
                    postDelayed({
                        mCourseAdapter?.notifyDataSetChanged()
                        updatePreviewAdapter()
                        initTeachingPlanView()
                    }, 400)
                },
                        0, R.color.main_blue, R.color.main_blue)
            } else if (bean.isAudioFile()) {
                // Audio is refused for web courses, through a dialog when the context is an
                // Activity and otherwise through a toast.
                if (SCDataModelBean.mOngoingCourse?.isWebCourse() == true) {
                    if (context is Activity) {
                        SingleButtonDialog(
                                context as Activity,
                                "",
                                "微信大班课暂不支持播放音频",
                                context.getStringExt(R.string.i_know)
                        )
                    } else {
                        ToastUtils.showToast("微信大班课暂不支持播放音频")
                    }
                } else {
                    // Here the interface is told before hide() is called, the reverse of the video
                    // branch; the delayed refresh is the same.
                    TwoButtonDialog(context as Activity, "", "播放该音频？", "不用了", "好，播放", false,
                            null, {
                        mTeachingPlanToolsInterface.onOpenAudio(bean)
                        hide()
                        postDelayed({
                            mCourseAdapter?.notifyDataSetChanged()
                            updatePreviewAdapter()
                            initTeachingPlanView()
                        }, 400)
                    },
                            0, R.color.main_blue, R.color.main_blue)
                }
            } else {
                // With no ongoing course or material, nothing happens and no dialog is shown.
                val mOngoingMaterial = SCDataModelBean.mOngoingCourse?.mOngoingMaterial ?: return
                // Re-selecting the material already in use only shows an informational dialog.
                if (mOngoingMaterial.materialId == bean.materialId) {
                    //选择正在使用的课件
                    SingleButtonDialog(context as Activity, "", "你正在使用当前课件", "知道了", false, {
                    })
                    return
                }
                //                    如果切换的page总数小于当前需要播放的页，则从第一页开始
                val page = if (bean.lastVisitedPageNum > (bean.fileItems?.size
                                ?: 0) - 1) 0 else bean.lastVisitedPageNum

                TwoButtonDialog(context as Activity, "", "切换到" + bean.materialName + "讲义的第" + (page + 1) + "页？", "不用了", "立即切换", false,
                        null, {
                    val course = SCDataModelBean.mOngoingCourse
                    // Only beans not yet initialized are set up on the course before the switch is
                    // requested.
                    if (!bean.mIsInitialize) {
                        course?.setupSingleMaterial(bean)
                    }
                    // Passes the material id, the resolved page and the current user id, all
                    // converted to Long.
                    mTeachingPlanToolsInterface.changeCurrentMaterials(bean.materialId!!.toLong(), page, LoginManager.getUserId().toLong())
                    postDelayed({
                        mCourseAdapter?.notifyDataSetChanged()
                        updatePreviewAdapter()
                        initTeachingPlanView()
                    }, 400)
                },
                        0, R.color.main_blue, R.color.main_blue)
            }
        } else if (bean.isTransformationFailure()) {
            Logger.d("==========LiveBroadcast: 资料转换失败了，无法使用")
            SingleButtonDialog(
                    context as Activity,
                    "",
                    "资料转换失败，无法使用",
                    context.getStringExt(R.string.i_know)
            )
        } else {
            // Needs both courseScheduleId and materialId; if either is null, nothing is requested
            // and no progress indicator appears.
            val course = SCDataModelBean.mOngoingCourse
            course?.courseScheduleId?.let { scheduleId ->
                if (context is BaseActivity) {
                    (context as BaseActivity).showProgress()
                }
                Logger.d("==========LiveBroadcast: 你选择的资料正在转换中请，请求服务器重新拉取 materialId=" + bean.materialId)
                bean.materialId?.let { id ->
                    mViewModel.requestMaterialWithDetails(
                            scheduleId,
                            id,
                            {
                                // Results are handled only while the hosting BaseActivity is not
                                // finishing; with any other context both callbacks do nothing, and
                                // no progress was shown either.
                                if (context is BaseActivity) {
                                    if (!(context as BaseActivity).isFinishing) {
                                        handleRequestMaterialsWithDetailSuccess(it)
                                    }
                                }
                            },
                            {
                                if (context is BaseActivity) {
                                    if (!(context as BaseActivity).isFinishing) {
                                        handleRequestMaterialsWithDetailFailure(it)
                                    }
                                }
                            }
                    )
                }
            }
        }
    }

    /**
     * Builds the course list once, detecting the first call by a null adapter; its data is loaded
     * only then, and later calls just rebind it. It then writes the material summary text.
     */
    private fun initCourseView() {
        if (findViewById<RecyclerView>(R.id.courseRecyclerView).adapter == null) {
            val manager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.courseRecyclerView).layoutManager = manager
            val decoration = DividerDecoration()
            findViewById<RecyclerView>(R.id.courseRecyclerView).addItemDecoration(decoration)
            mCourseAdapter = SCCourseListAdapter(emptyList(), context)
            findViewById<RecyclerView>(R.id.courseRecyclerView).adapter = mCourseAdapter
            mCourseAdapter!!.removeFooterView()
            SCDataModelBean.mOngoingCourse?.let {
                mCourseAdapter!!.setData(it.courseMaterials)
            }
            mCourseAdapter!!.setOnItemsClickListener { item, _ ->
                val bean = item as MaterialDetailBean
                selectMaterial(bean)
            }
        }
        mCourseAdapter?.notifyDataSetChanged()
        SCDataModelBean.mOngoingCourse?.let { courses ->
            courses.courseMaterials?.let {
                if (it.isNotEmpty()) {
                    var materialNum = 0//材料数量
                    var videoNum = 0//视频数量
                    var mp3Num = 0//音频数量
                    var fileNum = 0//课件数量
                    // Each item counts toward the total, and each is counted as audio, video or
                    // document, in that order of checks. With 2 documents, 1 video and no audio,
                    // the text gives the total 3, then 2 documents and 1 video. With only
                    // documents, just the total appears, because the document count is appended
                    // only when video or audio is also present.
                    courses.courseMaterials?.let { list ->
                        list.forEach { items ->
                            if (items.isAudioFile()) {//音频
                                mp3Num++
                            } else if (items.isVideoFile()) {
                                videoNum++
                            } else {
                                fileNum++
                            }
                            materialNum++
                        }
                    }
                    val spannableStringBuilder = StringBuilder("本节课共选${materialNum}个课件")
                    if (fileNum > 0 && (videoNum > 0 || mp3Num > 0)) {
                        spannableStringBuilder.append("，${fileNum}个课件")
                    }
                    if (videoNum > 0) {
                        spannableStringBuilder.append("，${videoNum}个视频")
                    }
                    if (mp3Num > 0) {
                        spannableStringBuilder.append("，${mp3Num}个音频")
                    }
                    // An empty or missing material list leaves the previous summary text
                    // untouched.
                    findViewById<TextView>(R.id.courseCountInfoTV).text = spannableStringBuilder
                }
            }
        }
    }

    /**
     * Builds the plan list once, then loads the correlations of the ongoing material. An empty
     * result hides both the list and the jump button. With no ongoing course or material, nothing
     * changes. Called from show() and from the delayed refreshes.
     */
    internal fun initTeachingPlanView() {
        val adapter = findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).adapter
        if (adapter == null) {
            val manager = LinearLayoutManager(context)
            manager.orientation = LinearLayout.VERTICAL
            findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).layoutManager = manager
            val decoration = DividerDecoration(R.color.divider, 5F, true)
            findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).addItemDecoration(decoration)
            mTeachingPlanAdapter = SCCourseListAdapter(emptyList(), context)
            findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).adapter = mTeachingPlanAdapter
            mTeachingPlanAdapter.removeFooterView()
            // Taps on plan items are accepted but do nothing.
            mTeachingPlanAdapter.setOnItemsClickListener { _, _ -> }
        }
        SCDataModelBean.mOngoingCourse?.let { course ->
            course.mOngoingMaterial?.let {
                if (it.getAllCorrelations().isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).beGone()
                    findViewById<Button>(R.id.goCurrentMaterialsButton).beGone()
                } else {
                    findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).beVisible()
                    mTeachingPlanAdapter.setData(it.getAllCorrelations())
                    updateState()
                }
            }
        }


    }

    /**
     * Builds the horizontal page preview once. Preview images get the maximum container height
     * minus the handle region and 40 dp: with 1440 px, 90 px and 80 px, that is 1270 px. Tapping
     * page pos asks for confirmation, then passes the material id, its current page, the target
     * pos and the user id to changeCurrentPage.
     */
    private fun initPreviewView() {
        if (findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).adapter == null) {
            val manager = LinearLayoutManager(context)
            manager.orientation = LinearLayout.HORIZONTAL
            findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).layoutManager = manager
            val decoration = DividerDecoration(R.color.transparent, 15F, true)
            findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).addItemDecoration(decoration)
            mPreviewAdapter = SCCourseListAdapter(emptyList(), context)
            findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).adapter = mPreviewAdapter
            mPreviewAdapter.removeFooterView()
            val height = mContentContainerHeight - mDragViewHeight
            mPreviewAdapter.setPreviewImageHeight(height - DisplayUtils.dp2px(context, 20 + 20F))
            mPreviewAdapter.setOnItemsClickListener { item, pos ->
                val items = item as FileBean
                TwoButtonDialog(context as Activity, "", "切换到当前课件的第${pos + 1}页？", "不用了", "立即切换", false,
                        null, {
                    SCDataModelBean.mOngoingCourse?.let { course ->
                        course.mOngoingMaterial?.let { omaterial ->
                            mTeachingPlanToolsInterface.changeCurrentPage(omaterial.materialId!!.toLong(), omaterial.lastVisitedPageNum, pos, LoginManager.getUserId().toLong())
                        }
                    }
                },
                        0, R.color.main_blue, R.color.main_blue)
            }
        }
        // Runs on every call, so the preview data is reloaded even when the adapter already
        // existed.
        updatePreviewAdapter()
    }

    /**
     * Marks as selected only the page whose index equals lastVisitedPageNum; for example, page 2
     * of 5 sets isSelect on index 2 alone. An empty page list clears the preview, and with no
     * ongoing course nothing changes. The list scrolls back to the first page, not to the selected
     * one.
     */
    internal fun updatePreviewAdapter() {
        SCDataModelBean.mOngoingCourse?.let { course ->
            if (!course.mOngoingMaterial?.fileItems.isNullOrEmpty()) {
                val filesDatas = course.mOngoingMaterial!!.fileItems
                val previewPageNum = SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.lastVisitedPageNum ?: -1
                filesDatas?.forEachIndexed { index, it ->
                    it.isSelect = previewPageNum >= 0 && previewPageNum == index
                }
                mPreviewAdapter.setData(filesDatas)
                findViewById<RecyclerView>(R.id.materialPreviewRecyclerView).scrollToPosition(0)
            } else {
                mPreviewAdapter.setData(emptyList())
            }
        }
    }

    /**
     * Re-enables dragging and resets the height before the panel becomes visible and animates in;
     * the lists are then built or refreshed from the current course data.
     */
    fun show() {
        mIsTouch = true
        findViewById<RelativeLayout>(R.id.contentContainerLayout).adjustHeight(DisplayUtils.dp2px(context, defaultHeight))
        this.beVisible()
        mAnimationManager.showTeachingPlanAnimation()
        initCourseView()
        initPreviewView()
        initTeachingPlanView()
    }

    /**
     * Acts only while the panel is visible. It passes the container bound to the hide animation,
     * scrolls the plan list to the top and notifies the interface; visibility is not changed
     * directly here.
     */
    fun hide() {
        if (this.isVisible())
            this.let {
                mAnimationManager.hideTeachingPlanAnimation(mContentContainerHeight)
                findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).scrollToPosition(0)
                mTeachingPlanToolsInterface.hideLayoutCallBack()
            }
    }

    /**
     * Hides at once, with no animation, and sends the same callback that hide() sends.
     */
    fun hideNoAnimation() {
        this.beGone()
        mTeachingPlanToolsInterface.hideLayoutCallBack()
    }

    /**
     * 根据教案讲到的进度来显示跳转按钮
     */
    fun updateState() {
        // Only while the panel and the plan layout are visible, the button is shown when the
        // current correlation position is non-negative and equals neither the first nor the last
        // visible item. For example, position 7 with items 0 to 4 visible shows it, and position 0
        // hides it. In every other case it becomes invisible, keeping its space.
        if (this.isVisible()) {
            if (findViewById<RelativeLayout>(R.id.teachingPlanLayout).isVisible()) {
                //显示蓝色按钮
                val first = (findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val last = (findViewById<RecyclerView>(R.id.teachingPlanRecyclerView).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val materialIndex = SCDataModelBean.mOngoingCourse!!.mOngoingMaterial?.lastVisitedPageNum
                if (materialIndex != null) {
                    val materialPosition = SCDataModelBean.mOngoingCourse!!.mOngoingMaterial!!.fileItems!![materialIndex].mCurrentCorrelationPosition
                    if (first != materialPosition && last != materialPosition && materialPosition >= 0) {
                        findViewById<Button>(R.id.goCurrentMaterialsButton).beVisible()
                    } else {
                        findViewById<Button>(R.id.goCurrentMaterialsButton).beInvisible()
                    }
                } else {
                    findViewById<Button>(R.id.goCurrentMaterialsButton).beInvisible()
                }
            } else {
                findViewById<Button>(R.id.goCurrentMaterialsButton).beInvisible()
            }
        }
    }

    /**
     * Rebinds the course list for outside callers; before the first show() it does nothing.
     */
    fun notifyCourseAdapter(){
        mCourseAdapter?.notifyDataSetChanged()
    }
}
