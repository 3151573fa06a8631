/*
 * A RelativeLayout panel lets a teacher review photographed homework during a live class. It lists
 * submitted and not-yet-submitted students, shows one student's photo in an annotation view, and
 * composites the teacher's strokes onto that photo for upload. The host drives it in order:
 * initWithRect first, then informStudentUrl as answers arrive, then binaryFileDownloaded or
 * binaryFileDownloadFailure after each startDownload, then binaryUploaded after each
 * uploadHomeworkImageFile. All per-student state lives in SCSingleOnsiteData entries that the
 * private methods look up by user ID. Toolbar clicks change that state and refresh the two
 * adapters: the student list and the strip of answers chosen for the blackboard.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.rotate
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toInt
import com.dalvator.common.extensions.toast
import com.dalvator.common.extensions.toastLong
import com.dalvator.common.extensions.valueToList
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLine
import com.dalvator.teacher.modules.live.draws.SCDrawDataSourceInterface
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCEventDetector
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.utils.FileUtils
import kotlinx.android.synthetic.main.view_live_class_onsite_homework.view.*

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Every toolbar and list callback calls mOnsiteHomeworkInterface, so initWithRect must run before
 * the user can click anything.
 */
class SCOnsiteHomeworkLayout : RelativeLayout {
    /**
     * Students who have submitted, at most one entry per user ID, because addSingleHomework
     * returns the existing entry. sortAdapterData and downloadNext keep it ordered by submission
     * time.
     */
    private val mArrayOfSingles: ArrayList<SCSingleOnsiteData> = arrayListOf()
    /**
     * This is the map passed to initWithRect, held by reference, so removing a student who submits
     * also removes that student from the caller's map.
     */
    private var mMapOfNoSubmitStudent: HashMap<Long, SCSingleOnsiteData> =
        hashMapOf()//未提交作答的学生
    /**
     * Answers chosen for the blackboard, keyed by user ID. onSelect refuses to add a seventh, and
     * both onSelect and the preview close icon remove entries.
     */
    internal var mMapOfSelectToBlackBoardUser: HashMap<Long, SCSingleOnsiteData> = hashMapOf()
    private var mStartTimeMillis: Long = 0L //评议开始计时
    /**
     * Read only by completeHomeworkImmediate, which reports whether the minimize button was ever
     * pressed.
     */
    private var mIsClickedMinimize = false
    var mIsMinimized: Boolean = false
    var mCurrentUserID: Long = 0
    var mCurrentUserName: String = ""
    /**
     * Stays false until the first download completes, so only the first delivered answer is opened
     * automatically.
     */
    private var mHasStudentsFinishedHomework = false
    /**
     * The draw view is initialized lazily on the first completed download, using whatever size it
     * has at that moment.
     */
    private var mDrawViewInitialized = false
    private val mSelectImageAdapter: SCHomeworkSelectImageListAdapter by lazy(SelectImageAdapterInitializer(this))
    private val mAdapter by lazy(UserListAdapterInitializer(this))
    /**
     * Keeps at most one download in flight: informStudentUrl starts one only when this is false,
     * and downloadNext clears it once nothing is pending.
     */
    private var mIsDownloading = false

    /**
     * Assigned only in initWithRect. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mOnsiteHomeworkInterface: SCOnsiteHomeworkInterface

    var mHomeworkID: Long = 0
    /**
     * Created in every constructor after initView and initListener have run.
     */
    private lateinit var mDataSource: SCDrawDataSourceInterface

    /**
     * All three constructors inflate the same layout before initView. The synthetic view
     * references used there resolve only after inflation.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_onsite_homework, this)
        initView()
        initListener()
        mDataSource = OnsiteDataSource(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_onsite_homework, this)
        initView()
        initListener()
        mDataSource = OnsiteDataSource(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_onsite_homework, this)
        initView()
        initListener()
        mDataSource = OnsiteDataSource(this)
    }

    /**
     * The user list and the horizontal blackboard-preview list each get their adapter here. Both
     * adapters are lazy and are first created by these assignments.
     */
    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        val decoration = DividerDecoration(showLastDivider = true)
        recyclerView.addItemDecoration(decoration)
        recyclerView.adapter = mAdapter
        mAdapter.removeFooterView()

        previewRecycleView.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        previewRecycleView.adapter = mSelectImageAdapter
        mSelectImageAdapter.removeFooterView()
    }

    private fun initListener() {
        // 拦截点击，避免穿透到下层
        contentContainerLayout.setOnClickListener { }
        mSelectToBlackboard.setNoDoubleClickCallback { onSelect() }  //上黑板继续讲解
        mCritiqueComplete.setNoDoubleClickCallback { onCritique() } //发回批改
        mRotation.setNoDoubleClickCallback { onRotate() } //旋转
        mColorRed.setNoDoubleClickCallback { onRedClick() } //红色
        mColorBlue.setNoDoubleClickCallback { onBlueClick() } //蓝色
        mColorEraser.setNoDoubleClickCallback { onEraserClick() } //橡皮擦
        mMinimize.setNoDoubleClickCallback { onMinimize() } //最小化
        mCompleteHomework.setNoDoubleClickCallback { onComplete() }  //完成评议
        mSaveButton.setNoDoubleClickCallback {
            saveImageToGallery(mCurrentUserID)
        } //保存到相册
        // Tapping a row only switches the displayed student. Rows that are not SCSingleOnsiteData,
        // such as title rows, are ignored by the safe cast.
        mAdapter.setOnItemsClickListener { item, _ ->
            (item as? SCSingleOnsiteData)?.let {
                showWith(it.mUserID, it.mUserName)
            }
        }
        // The remind button on a non-submitting student's row sends a fixed private message to
        // that student and shows a confirmation toast.
        mAdapter.setOnItemChildClickListener { view, data ->
            if (view.id == R.id.remindTheAnswerTV && data is SCSingleOnsiteData) {
                val remindContent = "老师提醒你尽快作答"
                mOnsiteHomeworkInterface.sendPrivateMessageToStudent(
                    remindContent,
                    data.mUserID
                )
                context.toast("已提醒")

            }
        }
        mSelectImageAdapter.setOnItemClickListener {
            val single = it as SCSingleOnsiteData
            showWith(single.mUserID, single.mUserName)
        }
        // The close icon drops the answer from the blackboard set. It refreshes the toolbar icon
        // only when that student is the one being shown.
        mSelectImageAdapter.setOnItemChildClickListener { view, item ->
            if (view.id == com.dalvator.wuyiteacher.R.id.closeIV) {
                val single = item as SCSingleOnsiteData
                if (mMapOfSelectToBlackBoardUser.containsKey(single.mUserID)) {
                    mMapOfSelectToBlackBoardUser.remove(single.mUserID)
                    single.mIsSelected = false
                    if (mCurrentUserID == single.mUserID) {
                        refreshSelectToBlackboardViewState(single.mIsSelected)
                    }
                    updateSelectImageAdapterData()
                }
            }
        }
    }

    /**
     * Call this once, before anything else. It starts the review timer, positions the panel at the
     * given rectangle, and fills both lists from the participant map.
     */
    fun initWithRect(
        rect: Rect,
        onSiteHomeworkInterface: SCOnsiteHomeworkInterface,
        homeworkID: Long,
        mapOfParticipant: HashMap<Long, SCSingleOnsiteData>
    ) {
        //评议计时开始
        mStartTimeMillis = System.currentTimeMillis()

        // For example, Rect(100, 50, 900, 650) gives an 800x600 panel placed 100 px from the left
        // and 50 px from the top of the parent.
        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(rect.width(), rect.height())
        params.leftMargin = rect.left
        params.topMargin = rect.top
        layoutParams = params
        mMapOfNoSubmitStudent = mapOfParticipant
        mHomeworkID = homeworkID

        mOnsiteHomeworkInterface = onSiteHomeworkInterface

        updateAdapterData()
        updateSelectImageAdapterData()
    }

    /**
     * Switches the displayed student. It returns false and notifies the host when the ID has not
     * submitted. It returns true without redrawing when that student is already shown.
     */
    private fun showWith(userID: Long, userName: String): Boolean {
        val single = singleForID(userID)
        single ?: kotlin.run {
            mOnsiteHomeworkInterface.notifyUserNotInOnsiteHomework(userName)
            return false
        }

        if (mCurrentUserID == userID) {
            return true
        }

        mCurrentUserID = userID
        mCurrentUserName = userName

        mTextBackgroundView.text = String.format(
            context.getString(R.string.class_on_site_wait_for_photo),
            mCurrentUserName
        )

        // If the remembered angle has no uploaded image yet, it falls back to angle 0 and resets
        // mShowingAngle. If angle 0 also has no URL, the draw view is hidden and the waiting text
        // behind it shows.
        var imageAddr: String? = null
        if (single.mArrayOfRotatingImages.isNotEmpty()) {
            imageAddr = single.mArrayOfRotatingImages[single.mShowingAngle].mUrlDownloaded
            if (imageAddr.length < 2) {
                single.mShowingAngle = 0
                imageAddr = single.mArrayOfRotatingImages[single.mShowingAngle].mUrlDownloaded
                if (imageAddr.length < 2) {
                    imageAddr = null
                }
            }
        }

        if (imageAddr.isNullOrEmpty()) {
            mOnSiteDrawView.beInvisible()
        } else {
            single.mIsHaveToSee = true
            mOnSiteDrawView.beVisible()
            refreshBackgroundWith(imageAddr, mCurrentUserID)
        }
        // Exactly one submitted entry carries mIsShowing, and the list adapter reads it on the
        // notify below.
        mArrayOfSingles.forEach {
            it.mIsShowing = it.mUserID == userID
        }
        refreshSelectToBlackboardViewState(single.mIsSelected)
        updateSelectImageAdapterData()
        //在状态改变之后--- 刷新
        notifyAdapter()
        return true
    }

    private fun removeSingleHomeworkFromNoSubmitList(userID: Long) {
        if (mMapOfNoSubmitStudent.containsKey(userID)) {
            mMapOfNoSubmitStudent.remove(userID)
        }
    }

    /**
     * Idempotent per user ID. A new entry is appended unsorted, and its status starts at 0 with a
     * zero timestamp.
     */
    private fun addSingleHomework(userID: Long, userName: String): SCSingleOnsiteData {
        var meeting: SCSingleOnsiteData? = singleForID(userID)
        if (meeting != null) {
            Logger.d("LiveBroadcast:addSingleHomework $userID already in place")
            return meeting
        }
        meeting = SCSingleOnsiteData()
        meeting.mUserID = userID
        meeting.mUserName = userName
        mArrayOfSingles.add(meeting)
        initializeOnsiteStatus(userID)
        return meeting
    }

    /**
     * Called when a student reports an uploaded answer. A resubmission reuses the existing entry,
     * replaces its URL and marks it pending again.
     */
    fun informStudentUrl(userID: Long, userName: String, urlString: String) {
        removeSingleHomeworkFromNoSubmitList(userID)
        var single: SCSingleOnsiteData? = singleForID(userID)
        if (single == null) {
            single = addSingleHomework(userID, userName)
        }
        single
            ?.apply {
                mInformedUnderUrlFromStudent = urlString
                // The submission time is the sort key for both the list order and download
                // selection.
                mTimeTemporal = System.currentTimeMillis()
                mIsDownloaded = false
            }
        sortAdapterData()
        updateAdapterData()
        // If a download is already running, this URL is picked up later by downloadNext when that
        // download finishes.
        if (!mIsDownloading) {
            downloadNext()
        }

    }

    /**
     * Rebuilds the list as: a submitted title with count, only when someone has submitted; the
     * submitted students; then a not-submitted title with count, which is always present, even at
     * zero; then the remaining participants.
     */
    private fun updateAdapterData() {
        val mData = arrayListOf<Any>()
        if (mArrayOfSingles.isNotEmpty()) {
            mData.add(SCHomeworkUserListAdapter.UserListTitleBean("已提交学生(${mArrayOfSingles.size}人)"))
            mData.addAll(mArrayOfSingles)
        }
        mData.add(SCHomeworkUserListAdapter.UserListTitleBean("未提交学生(${mMapOfNoSubmitStudent.size}人)"))
        mMapOfNoSubmitStudent.forEach {
            mData.add(it.value)
        }
        mAdapter.setData(mData)
    }

    fun getNumberOfSubmitedStudent(): Int {
        return mArrayOfSingles.size
    }

    //排序
    private fun sortAdapterData() {
        // Sorts ascending by submission time, so the earliest submitter comes first.
        mArrayOfSingles.sortWith(compareBy { it.mTimeTemporal })
    }

    private fun notifyAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The failed entry is marked done so downloadNext moves on to other students; a resubmission
     * makes it pending again. An unknown URL returns without requesting anything.
     */
    fun binaryFileDownloadFailure(urlString: String) {
        var meeting: SCSingleOnsiteData? = null
        // Case-sensitive comparison. If several entries share the URL, the last one in the list
        // wins.
        for (mem in mArrayOfSingles) {
            if (mem.mInformedUnderUrlFromStudent.equals(urlString, false))
                meeting = mem
        }
        meeting ?: return
        meeting.mIsDownloaded = true
        downloadNext()
    }

    /**
     * Handles a finished download. It returns false for an unknown URL. Otherwise it marks the
     * entry done, queues the next download, advances the status, and rebuilds the four rotation
     * slots from the downloaded file.
     */
    fun binaryFileDownloaded(urlString: String): Boolean {

        var single: SCSingleOnsiteData? = null
        for (mem in mArrayOfSingles) {
            if (mem.mInformedUnderUrlFromStudent.equals(urlString, false))
                single = mem
        }
        single ?: return false
        single.mIsDownloaded = true
        downloadNext()
        // Only the first completed download opens a student automatically. Later arrivals wait for
        // the teacher to tap them.
        if (!mHasStudentsFinishedHomework) {
            showWith(single.mUserID, single.mUserName)
        }
        mHasStudentsFinishedHomework = true
        userOnsiteDelivered(single.mUserID)
        // The zoom values 1.5, 1.0 and 3.0 are passed to init unchanged. The red normal-width line
        // brush set here matches what onRedClick applies.
        if (!mDrawViewInitialized) {
            mOnSiteDrawView.init(
                mOnsiteHomeworkInterface.getResources(), mDataSource,
                SCEventDetector(), Size(mOnSiteDrawView.width, mOnSiteDrawView.height),
                1.5f, 1.0f, 3.0f
            )
            mOnSiteDrawView.mDrawManager.mBrushOption = SCBrushOpt(
                SCBrushMode.LINE,
                SCBrushColor.SCBrushColorRed,
                SCBrushWidthType.BRUSH_WIDTH_NORMAL
            )
            mDrawViewInitialized = true
        }
        // When the local file is missing, the rotation slots and strokes stay as they were, and
        // only the status and list change.
        val resourceFile = FileUtils.getResourceFileFromUrl(urlString)
        if (resourceFile.exists()) {
            single.mShowingUnderUrlFromStudent = single.mInformedUnderUrlFromStudent
            // A resubmission discards the teacher's earlier strokes, and the host shows a
            // two-second warning when any were present.
            if (single.mArrayOfPaths.isNotEmpty()) {
                mOnsiteHomeworkInterface.notificationFromOnsite(
                    "${single.mUserName} 来了新的作业，原来的评语被擦除了",
                    SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                    2000
                )
            }
            single.mArrayOfPaths.clear()
            single.mShowingAngle = 0

            val path = resourceFile.absolutePath
            var imageSize = getLocalImageSize(path)
            // Slot 0 is the received photo. Slots 1 to 3 are placeholders for 90, 180 and 270
            // degrees with no URL or file; rotateImageImmediate fills them on demand.
            val arrayOfImages = single.mArrayOfRotatingImages
            arrayOfImages.clear()
            arrayOfImages.add(
                SCHomeworkImage(
                    single.mShowingUnderUrlFromStudent, resourceFile.absolutePath, imageSize,
                    0, mHomeworkID, single.mUserID, single.mUserName
                )
            )
            for (i in 1..3) {
                arrayOfImages.add(
                    SCHomeworkImage(
                        "", "", Size(0, 0), 90 * i, mHomeworkID,
                        single.mUserID, single.mUserName
                    )
                )
            }
            // Clearing the combo fields drops any composite made from the previous photo.
            single.mComboLocalAddr = null
            single.mComboSize = null
            single.mComboUrl = null

            // Before the draw view has a width, the background cannot be scaled. The method then
            // returns early, and the list is not notified.
            if (mOnSiteDrawView.width < 2) {
                return true
            }
            if (single.mUserID == mCurrentUserID) {
                mOnSiteDrawView.visibility = View.VISIBLE
                refreshBackgroundWith(urlString, mCurrentUserID)
                single.mIsHaveToSee = true
            }
        }
        //在状态改变之后--- 刷新
        notifyAdapter()

        return true
    }

    /**
     * Matches an uploaded local file back to its owner by path, either a student's composite or
     * one rotated slot, and stops at the first match. The file is copied to the cache location for
     * the URL and the temporary file is deleted. A URL shorter than 2 characters returns false;
     * otherwise the result is true, matched or not.
     */
    fun binaryUploaded(fileAddr: String, urlString: String, mIsSelectOperation: Boolean): Boolean {
        if (urlString.length < 2) {
            return false
        }
        for (mem in mArrayOfSingles) {
            if (mem.mComboLocalAddr.equals(fileAddr, false)) {
                mem.mComboUrl = urlString
                FileUtils.copyLocalFileToResourceUrl(fileAddr, mem.mComboUrl!!)
                mem.mComboLocalAddr =
                    FileUtils.getResourceFileFromUrl(mem.mComboUrl!!).absolutePath
                FileUtils.deleteLocalFile(fileAddr)
                // An answer already on the blackboard is re-sent to peers with the new composite,
                // so the blackboard follows the latest annotation.
                if (mem.mIsSelected) {
                    mOnsiteHomeworkInterface.peerSendBinary(urlString, 1)
                }
                return true
            }
            // A rotated slot gets its URL and a measured size only here, which makes it reusable
            // by later rotations and by showWith.
            for (image in mem.mArrayOfRotatingImages) {
                if (image.mLocalAddr.equals(fileAddr, false)) {
                    image.mUrlDownloaded = urlString
                    FileUtils.copyLocalFileToResourceUrl(fileAddr, urlString)
                    image.mLocalAddr =
                        FileUtils.getResourceFileFromUrl(image.mUrlDownloaded).absolutePath
                    image.mImageSize = getLocalImageSize(image.mLocalAddr)
                    FileUtils.deleteLocalFile(fileAddr)
                    if (image.mUserID == mCurrentUserID) {
                        refreshBackgroundWith(urlString, mCurrentUserID)
                    }
                    if (mem.mIsSelected) {
                        mOnsiteHomeworkInterface.peerSendBinary(urlString, 1)
                    }
                    return true
                }
            }
        }
        return true
    }

    internal fun singleForID(userID: Long): SCSingleOnsiteData? {
        for (mem in mArrayOfSingles) {
            if (mem.mUserID == userID)
                return mem
        }
        return null
    }

    /**
     * Puts the image for the URL behind the student's strokes as the only drawing element. It does
     * nothing when the URL is null, the student is unknown, or the cached file has no readable
     * width.
     */
    private fun refreshBackgroundWith(fileURL: String?, userID: Long) {
        fileURL ?: return
        val single = singleForID(userID) ?: return
        val path = FileUtils.getResourceFileFromUrl(fileURL).absolutePath

        var imageSize = getLocalImageSize(path)
        if (imageSize.width < 2)
            return
        val element = SCDrawingElement(SCDataModelBean.getNextEntityID(true))

        element.mElementType = 0
        element.mTopLeftX = 0
        element.mTopLeftY = 0

        element.mWidth = mOnSiteDrawView.width
        // The image is fitted to the view width and the height scales with it. For example, a
        // 1000x1500 photo in an 800 px wide view gives 1500*800/1000 = 1200 px.
        element.mHeight = imageSize.height * mOnSiteDrawView.width / imageSize.width

        element.mFileUrl = fileURL
        element.mTitleText = null
        element.mVisibleWidth = mOnSiteDrawView.width

        single.mArrayOfElements.clear()
        single.mArrayOfElements.add(element)

        // Only the new element's tag and origin are queued with the logged-in user's ID. The draw
        // manager presumably loads the image through the data source.
        mOnSiteDrawView.mDrawManager.queueTurnPageInstruction(
            element.mTag,
            element.mTopLeftX,
            element.mTopLeftY,
            LoginManager.getUserId().toLong()
        )

    }

    /**
     * Decodes the whole bitmap just to read its size. It returns 0x0 for an address shorter than 2
     * characters, a file that fails to decode, or a width under 2.
     */
    private fun getLocalImageSize(localAddr: String): Size {
        if (localAddr.length < 2) {
            return Size(0, 0)
        }
        val drawingImage = BitmapFactory.decodeFile(localAddr) ?: return Size(0, 0)
        if (drawingImage.width < 2) {
            return Size(0, 0)
        }
        return Size(drawingImage.width, drawingImage.height)
    }


    private fun saveImageToGaller2(userID: Long) {
        if (mArrayOfSingles.isEmpty()) {
            mOnsiteHomeworkInterface.notifyNoUserInOnsiteHomework()
            return
        }
        val meeting = singleForID(userID) ?: return
        var imageAddr = ""
        if (meeting.mArrayOfRotatingImages.isNotEmpty()) {
            imageAddr = meeting.mArrayOfRotatingImages[meeting.mShowingAngle].mUrlDownloaded
            if (imageAddr.length < 2) {
                meeting.mShowingAngle = 0
                imageAddr = meeting.mArrayOfRotatingImages[meeting.mShowingAngle].mUrlDownloaded
                if (imageAddr.length < 2) {
                    imageAddr = ""
                }
            }
        }
        if (imageAddr.isNotEmpty()) {
            val resourceFile = FileUtils.getResourceFileFromUrl(imageAddr)
            if (FileUtils.saveImageToGallery(context, resourceFile)) {
                context.toast("图片已存储到相册")
            } else {
                context.toast("图片保存失败")
            }
        }
    }
    /**
     * Saves the shown answer to the gallery. The source is the strokes composited onto the photo
     * when strokes exist, otherwise the downloaded photo decoded from cache. A toast reports the
     * result.
     */
    private fun saveImageToGallery(userID: Long) {
        if (mArrayOfSingles.isEmpty()) {
            mOnsiteHomeworkInterface.notifyNoUserInOnsiteHomework()
            return
        }
        val meeting = singleForID(userID) ?: return
        var imageBitmap: Bitmap? = null
        val mArrayOfPaths = meeting.mArrayOfPaths
        if (mArrayOfPaths.isNotEmpty()) {
            //我划了线，就保存包含画板上的
            imageBitmap = saveDrawingForBitmap(userID)
        }
        if (imageBitmap == null) {
            //保存已发下来的作业
            var imageAddr: String? = ""
            // As in showWith, an angle with no URL falls back to angle 0, and mShowingAngle is
            // reset as a side effect.
            if (meeting.mArrayOfRotatingImages.isNotEmpty()) {
                imageAddr = meeting.mArrayOfRotatingImages[meeting.mShowingAngle].mUrlDownloaded
                if (imageAddr.length < 2) {
                    meeting.mShowingAngle = 0
                    imageAddr = meeting.mArrayOfRotatingImages[meeting.mShowingAngle].mUrlDownloaded
                    if (imageAddr.length < 2) {
                        imageAddr = ""
                    }
                }
            }
            if (!imageAddr.isNullOrEmpty()) {
                val resourceFile = FileUtils.getResourceFileFromUrl(imageAddr)
                if (resourceFile.exists()) {
                    val path = resourceFile.absolutePath
                    try {
                        imageBitmap = FileInputStream(path).use { BitmapFactory.decodeStream(it) }
                    } catch (e: IOException) {
                        Logger.d("从本地url拿bitmap 异常")
                        e.printStackTrace()
                    }
                }
            }
        }
        if (imageBitmap != null) {
            Logger.d("bitmap 不为null 开始保存  ")
            if (FileUtils.saveBitmapToGallery(context, imageBitmap)) {
                context.toast("保存图片成功")
            } else {
                context.toast("保存图片失败")
            }
        } else {
            Logger.d("bitmap null")
            context.toast("保存图片失败")
        }
    }

    /**
     * The flag stays set for the whole session, even if the panel is restored afterwards.
     */
    private fun onMinimize() {
        mIsClickedMinimize = true
        mOnsiteHomeworkInterface.minimizeOnsiteHomework()
    }

    /**
     * Gathers each student's selected image and asks the host to confirm completion. Students for
     * which getSelectedHomeworkImage returns null are left out.
     */
    private fun onComplete() {
        val arrayOfImages = arrayListOf<SCHomeworkImage>()
        for (mem in mArrayOfSingles) {
            val image = mem.getSelectedHomeworkImage(mHomeworkID)
            if (image != null){
                arrayOfImages.add(image)
            }
        }
//        提交完成前的逻辑
        mOnsiteHomeworkInterface.checkCompletion(arrayOfImages)
    }

    /**
     * Ends the review without confirmation. It reports session statistics to the feedback event,
     * then hands the selected images to the host.
     */
    fun completeHomeworkImmediate() {

        val arrayOfImages = arrayListOf<SCHomeworkImage>()
        for (mem in mArrayOfSingles) {
            val image = mem.getSelectedHomeworkImage(mHomeworkID)
            if (image != null){
                arrayOfImages.add(image)
            }
        }
        val eventBody = hashMapOf<String, String>()
        eventBody["positiveNum"] = mArrayOfSingles.size.toString()
        eventBody["negativeNum"] = mMapOfNoSubmitStudent.size.toString()
        // Elapsed whole seconds since initWithRect. For example, 95400 ms gives 95.
        eventBody["countDown"] =
            ((System.currentTimeMillis() - mStartTimeMillis) / 1000).toString()
        eventBody["selectedAnswerNum"] = arrayOfImages.size.toString()
        var i = 0
        for (mem in mArrayOfSingles) {
            if (mem.mIsCritique) i++
        }
        eventBody["sendBackNum"] = i.toString()
        // Reported through the toInt extension of the minimize-clicked flag.
        eventBody["minimized"] = mIsClickedMinimize.toInt().toString()
        SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_PICTURE_THE_ANSWER_EXIT,eventBody)
        mOnsiteHomeworkInterface.completeOnSiteHomework(arrayOfImages)
    }

    /**
     * Toggles whether the shown answer goes on the blackboard. Selecting needs a received photo
     * and fewer than six current selections; deselecting is always allowed.
     */
    private fun onSelect() {
        if (mArrayOfSingles.isEmpty()) {
            mOnsiteHomeworkInterface.notifyNoUserInOnsiteHomework()
            return
        }
        val meeting: SCSingleOnsiteData = singleForID(mCurrentUserID)
            ?: return
        if (!meeting.mIsSelected && meeting.mShowingUnderUrlFromStudent.length < 2) {
            mOnsiteHomeworkInterface.notifyRotateWithoutImage(meeting.mUserName)
            return
        }
        // The limit check runs before the toggle and applies only to selecting. Once six students
        // are on the blackboard, this button can still deselect, as can the close icon in the
        // preview list.
        if (!meeting.mIsSelected && mMapOfSelectToBlackBoardUser.size >= 6) {
//最多支持6题上黑板
            mOnsiteHomeworkInterface.notifyCantChoicePicturesToBlackBoard()
            return
        }
        // The map, the toolbar icon and the status are all updated from the toggled flag.
        meeting.mIsSelected = !meeting.mIsSelected
        refreshSelectToBlackboardViewState(meeting.mIsSelected)
        if (meeting.mIsSelected) {//从未选中到选中
            if (!mMapOfSelectToBlackBoardUser.containsKey(meeting.mUserID)) {
                mMapOfSelectToBlackBoardUser[meeting.mUserID] = meeting
            }
        } else {//从选中到未选中
            if (mMapOfSelectToBlackBoardUser.containsKey(meeting.mUserID)) {
                mMapOfSelectToBlackBoardUser.remove(meeting.mUserID)
            }
        }
        // Moves status to 4 when selected and to 1 when deselected. A student still at status 0 is
        // left unchanged.
        changeSingleState(mCurrentUserID, meeting.mIsSelected)
        if (meeting.mIsSelected) {//从未选中到选中
            // With unsaved strokes, a fresh composite is built and uploaded first. binaryUploaded
            // then sends it to peers because mIsSelected is already true. Otherwise the current
            // angle's URL is sent straight away.
            if (meeting.mHasMoreWritingsToSave) {
                saveDrawingsImmediate(true)
            } else {
                meeting.getShowingHomeworkImage(mHomeworkID)?.let {
                    if (it.mUrlDownloaded.length > 2) {
                        mOnsiteHomeworkInterface.peerSendBinary(
                            it.mUrlDownloaded,
                            1
                        )
                    }
                }
            }
        }
        updateSelectImageAdapterData()
    }

    //上黑板改变 会改变mSelectImageAdapter 的状态
    internal fun updateSelectImageAdapterData() {
        // The preview strip shows the selected answers followed by one fixed hint string as its
        // last item. The order of the answers follows the HashMap, not the order of selection.
        val mData = arrayListOf<Any>()
        mData.addAll(mMapOfSelectToBlackBoardUser.valueToList())
        mData.add("贴到黑板答题结束后讲解")
        mSelectImageAdapter.setData(mData)
    }

    /**
     * Sends the annotated answer back to the shown student. The student is marked critiqued only
     * when the composite was written and its upload started.
     */
    private fun onCritique() {
        if (mArrayOfSingles.isEmpty()) {
            mOnsiteHomeworkInterface.notifyNoUserInOnsiteHomework()
            return
        }
        val meeting: SCSingleOnsiteData = singleForID(mCurrentUserID)
            ?: return
        if (meeting.mShowingUnderUrlFromStudent.length < 2) {
            mOnsiteHomeworkInterface.notifyRotateWithoutImage(meeting.mUserName)
            return
        }
        // When there are no strokes, an Activity context asks for confirmation first. A
        // non-Activity context skips the dialog and sends immediately.
        if (meeting.mArrayOfPaths.size <= 0 && context is Activity) {
            val activity = context as Activity
            TwoButtonDialog(activity,
                "",
                context.getStringExt(R.string.corrects_image_without_prompt),
                context.getStringExt(R.string.cancel),
                context.getString(R.string.send),
                onOk = {
                    if (saveDrawingsImmediate(false)) {
                        meeting.mIsCritique = true //成功发送批改后，设置为true
                        context.toastLong(context.getStringExt(R.string.onsite_homework_send_student_tip))
                        notifyAdapter()   //刷新adapter
                    }
                })

        } else {
            if (saveDrawingsImmediate(false)) {
                meeting.mIsCritique = true //成功发送批改后，设置为true
                context.toastLong(context.getStringExt(R.string.onsite_homework_send_student_tip))
                notifyAdapter()   //刷新adapter
            }
        }
    }

    /**
     * Flattens the current photo and strokes into one JPEG, compresses it, records it as the
     * student's composite, and starts its upload. It returns false when there is no student, no
     * shown image, no measured size, or a write error.
     */
    private fun saveDrawingsImmediate(mIsSelectOperation: Boolean): Boolean {
        val single: SCSingleOnsiteData = singleForID(mCurrentUserID)
            ?: return false
        val arrayOfImages = single.mArrayOfRotatingImages

        if (arrayOfImages.isEmpty()) {
            // empty
            return false
        }
        val image = single.getShowingHomeworkImage(mHomeworkID) ?: return false
        if (image.mImageSize.width < 1) {
            return false
        }
        single.mHasMoreWritingsToSave = false
        // Selection saves keep the status set by changeSingleState, and only critique saves move
        // it to 2.
        if (!mIsSelectOperation) {
            userOnsiteCritiqued(mCurrentUserID)
        }
        // The canvas is as tall as the scaled photo or the lowest stroke, whichever is larger. For
        // example, a 1200 px photo with a stroke reaching y = 1350 gives 1350 px, and the 150 px
        // strip below the photo stays white.
        var viewHeight =
            image.mImageSize.height * mOnSiteDrawView.width / image.mImageSize.width
        val mArrayOfPaths = single.mArrayOfPaths
        for (path in mArrayOfPaths) {
            if (path is SCPathLine) {
                viewHeight = Math.max(path.maxY, viewHeight)
            }
        }
        val overlay = Bitmap.createBitmap(mOnSiteDrawView.width, viewHeight, Bitmap.Config.ARGB_8888)!!
        val overlayCanvas = Canvas(overlay)
        overlayCanvas.drawColor(Color.TRANSPARENT)
        val drawingImage = BitmapFactory.decodeFile(
            FileUtils.getResourceFileFromUrl(image.mUrlDownloaded).absolutePath)
        for (path in mArrayOfPaths) {
            if (path is SCPathLine) {
                overlayCanvas.drawPath(path, mOnSiteDrawView.mDrawManager.mDrawFacility.getPaint(path.opt))
            }
        }
        // Layers from bottom to top: white fill, the photo stretched to the view width, then the
        // transparent stroke layer at full canvas size.
        val compose = Bitmap.createBitmap(mOnSiteDrawView.width, viewHeight, Bitmap.Config.ARGB_8888)
        val composeCanvas = Canvas(compose)
        composeCanvas.drawColor(Color.WHITE)
        composeCanvas.drawBitmap(
            drawingImage,
            null,
            Rect(0, 0, mOnSiteDrawView.width, image.mImageSize.height * mOnSiteDrawView.width / image.mImageSize.width),
            null
        )
        composeCanvas.drawBitmap(
            overlay, null, Rect(0, 0, mOnSiteDrawView.width, viewHeight), null
        )
        // The full-quality file is named by the current time in milliseconds, then compressed into
        // the path that getCompressPath derives from it.
        val parentDirectory = FileUtils.getExternalStorageParentFile()
        val ts: Long = System.currentTimeMillis()
        val compressAddress = parentDirectory.absolutePath+'/'+ ts + ".jpg"
        try {
            FileOutputStream(compressAddress).use {
                compose!!.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }

            //compress
            val compressFilePath = FileUtils.getCompressPath(compressAddress)
            val file = File(compressFilePath)
            var mLowCompressSize = Size(0, 0)
            Log.e("compress","this is file size "+file.length())
            // If compression throws, the composite is still recorded and uploaded with a 0x0 size.
            try {
                val lowCompressFile = File(compressFilePath)
                mLowCompressSize =  ImageCompressorUtil.lowCompressBmpToFile(compressAddress, lowCompressFile,context)
            } catch (e: Exception) {
                Logger.d("===========compress failed")
                e.printStackTrace()
            }


            single.mComboUrl = null
            single.mComboLocalAddr = compressFilePath
            single.mComboSize = Size(mLowCompressSize.width, mLowCompressSize.height)
            mOnsiteHomeworkInterface.uploadHomeworkImageFile(
                single.mComboLocalAddr!!,
                mCurrentUserID,
                1,
                mHomeworkID
            )
            // Remembers how many strokes this composite contains.
            single.mCountOfPathsInLastSaving = mArrayOfPaths.size
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.d( "LiveBroadcast: loadComboImage failed")
            mOnsiteHomeworkInterface.notificationFromOnsite(
                "系统问题，评语保存不成功，抱歉。",
                SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                3000
            )
            return false
        }
    }

    /**
     * Builds the same composite bitmap as saveDrawingsImmediate but writes and uploads nothing.
     * The parameter shadows the field with the same name.
     */
    private fun saveDrawingForBitmap(mCurrentUserID: Long): Bitmap? {
        val single: SCSingleOnsiteData = singleForID(mCurrentUserID) ?: return null
        val arrayOfImages = single.mArrayOfRotatingImages

        if (arrayOfImages.isEmpty()) {
            // empty
            return null
        }
        val image = single.getShowingHomeworkImage(mHomeworkID) ?: return null
        if (image.mImageSize.width < 1) {
            return null
        }
        var viewHeight =
            image.mImageSize.height * mOnSiteDrawView.width / image.mImageSize.width
        val mArrayOfPaths = single.mArrayOfPaths
        for (path in mArrayOfPaths) {
            if (path is SCPathLine) {
                viewHeight = Math.max(path.maxY, viewHeight)
            }
        }
        val overlay = Bitmap.createBitmap(mOnSiteDrawView.width, viewHeight, Bitmap.Config.ARGB_8888)!!
        val overlayCanvas = Canvas(overlay)
        overlayCanvas.drawColor(Color.TRANSPARENT)
        val drawingImage = BitmapFactory.decodeFile(
            FileUtils.getResourceFileFromUrl(image.mUrlDownloaded).absolutePath)
        for (path in mArrayOfPaths) {
            if (path is SCPathLine) {
                overlayCanvas.drawPath(path, mOnSiteDrawView.mDrawManager.mDrawFacility.getPaint(path.opt))
            }
        }
        val compose = Bitmap.createBitmap(mOnSiteDrawView.width, viewHeight, Bitmap.Config.ARGB_8888)
        val composeCanvas = Canvas(compose)
        composeCanvas.drawColor(Color.WHITE)
        composeCanvas.drawBitmap(
            drawingImage,
            null,
            Rect(0, 0, mOnSiteDrawView.width, image.mImageSize.height * mOnSiteDrawView.width / image.mImageSize.width),
            null
        )
        composeCanvas.drawBitmap(
            overlay, null, Rect(0, 0, mOnSiteDrawView.width, viewHeight), null
        )

        return compose
    }

    /**
     * Switches only the toolbar icon, with no change to data.
     */
    internal fun refreshSelectToBlackboardViewState(isSelected: Boolean) {
        if (isSelected) {
            mSelectToBlackboard.setImageResource(R.drawable.live_class_new_onsite_blackboard2_selected)
        } else {
            mSelectToBlackboard.setImageResource(R.drawable.live_class_new_onsite_blackboard2_normal)
        }
    }

    /**
     * Rotation needs a received photo. When strokes exist, it only notifies the host, because
     * rotateImageImmediate discards them.
     */
    private fun onRotate() {
        if (mArrayOfSingles.isEmpty()) {
            mOnsiteHomeworkInterface.notifyNoUserInOnsiteHomework()
            return
        }
        val meeting: SCSingleOnsiteData = singleForID(mCurrentUserID)
            ?: return
        if (meeting.mShowingUnderUrlFromStudent.length < 2) {
            mOnsiteHomeworkInterface.notifyRotateWithoutImage(meeting.mUserName)
            return
        } else if (meeting.mArrayOfPaths.size >= 1) {
            mOnsiteHomeworkInterface.notifyUserHasWritings(meeting.mUserName)
        } else {
            rotateImageImmediate()
        }
    }

    /**
     * Advances the shown student to the next quarter turn and reuses an uploaded copy when one
     * exists. Otherwise it writes a new JPEG rotated from the current angle and uploads it, and
     * the background changes only after binaryUploaded returns its URL.
     */
    fun rotateImageImmediate() {
        val single: SCSingleOnsiteData = singleForID(mCurrentUserID)
            ?: return
        // Strokes are cleared before any check, so they are lost even when the rotation stops
        // early.
        single.mArrayOfPaths.clear()
        val arrayOfImages = single.mArrayOfRotatingImages
        // Each rotated copy is made from the file of the current angle, so a missing or
        // undecodable file here stops the rotation.
        val imageAddr = arrayOfImages[single.mShowingAngle].mLocalAddr
        if (imageAddr.length < 2 || arrayOfImages[single.mShowingAngle].mImageSize.width < 1) {
            return
        }
        // The angle cycles through 0, 1, 2, 3, so slot 3 wraps back to slot 0.
        single.mShowingAngle = (single.mShowingAngle + 1) % 4
        val image = arrayOfImages[single.mShowingAngle]
        // Slot 0 always has the received URL, so a full turn back to it never regenerates a file.
        if (image.mUrlDownloaded.length > 2) {
            refreshBackgroundWith(image.mUrlDownloaded, mCurrentUserID)
            updateSelectImageAdapterData()
            single.mComboLocalAddr = null
            single.mComboUrl = null
            single.mComboSize = null
            return
        }
        // A slot that already has a local file but no URL, such as one whose upload has not
        // returned, is uploaded again instead of being re-rendered.
        if (image.mLocalAddr.length < 2) {
            Logger.d("LiveBroadcast: $imageAddr")
            val originalBitmap = BitmapFactory.decodeFile(imageAddr)
            val rotatedBMP = originalBitmap.rotate(-90f)
            val parentDirectory = FileUtils.getExternalStorageParentFile()
            val ts: Long = System.currentTimeMillis()
            val compressAddress = parentDirectory.absolutePath+'/'+ ts + ".jpg"
            try {
                FileOutputStream(compressAddress).use {
                    rotatedBMP!!.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
                image.mLocalAddr = compressAddress
            } catch (e: IOException) {
                e.printStackTrace()
                Logger.d( "LiveBroadcast: rotateHomeworkImage failed")
                mOnsiteHomeworkInterface.notificationFromOnsite(
                    "系统问题，旋转不成功，抱歉。",
                    SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                    3000
                )
                return
            }
        }
        // The slot's size is measured from the new file, so the next rotation can check it before
        // decoding.
        if (image.mLocalAddr.length > 2) {
            image.mImageSize = getLocalImageSize(image.mLocalAddr)
            single.mComboLocalAddr = null
            single.mComboUrl = null
            single.mComboSize = null
            single.mArrayOfPaths.clear()
            Logger.d("LiveBroadcast: rotateHomeworkImage uploading...")
            mOnsiteHomeworkInterface.uploadHomeworkImageFile(
                image.mLocalAddr, mCurrentUserID, 1,
                mHomeworkID
            )
        }
        updateSelectImageAdapterData()
    }

    /**
     * The three brush buttons act as a radio group: each one resets the other two icons and
     * replaces the draw manager's brush.
     */
    private fun onRedClick() {
        mColorBlue.setImageResource(R.drawable.live_class_new_onsite_blue2_normal)
        mColorEraser.setImageResource(R.drawable.live_class_new_onsite_eraser2_normal)
        mColorRed.setImageResource(R.drawable.live_class_new_onsite_red2_selected)
        mOnSiteDrawView.mDrawManager.mBrushOption = SCBrushOpt(
            SCBrushMode.LINE,
            SCBrushColor.SCBrushColorRed,
            SCBrushWidthType.BRUSH_WIDTH_NORMAL
        )
    }

    private fun onBlueClick() {
        mColorEraser.setImageResource(R.drawable.live_class_new_onsite_eraser2_normal)
        mColorRed.setImageResource(R.drawable.live_class_new_onsite_red2_normal)
        mColorBlue.setImageResource(R.drawable.live_class_new_onsite_blue2_selected)
        mOnSiteDrawView.mDrawManager.mBrushOption = SCBrushOpt(
            SCBrushMode.LINE,
            SCBrushColor.SCBrushColorBlue,
            SCBrushWidthType.BRUSH_WIDTH_NORMAL
        )
    }

    /**
     * The eraser draws with the clear colour at the highlight width, still in line mode.
     */
    private fun onEraserClick() {
        mColorBlue.setImageResource(R.drawable.live_class_new_onsite_blue2_normal)
        mColorRed.setImageResource(R.drawable.live_class_new_onsite_red2_normal)
        mColorEraser.setImageResource(R.drawable.live_class_new_onsite_eraser2_selected2)
        mOnSiteDrawView.mDrawManager.mBrushOption = SCBrushOpt(
            SCBrushMode.LINE,
            SCBrushColor.SCBrushColorClear,
            SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT
        )
    }

    /**
     * On each delivery, status 0 becomes 1 and any other status becomes 3, and the update time is
     * stamped either way.
     */
    private fun userOnsiteDelivered(userID: Long) {
        val single = singleForID(userID)
        if (single != null) {
            single.mTimeStampOnSiteHomeworkUpdate = System.currentTimeMillis()
            if (single.mOnSiteHomeworkStatus == 0) {
                single.mOnSiteHomeworkStatus = 1
            } else {
                single.mOnSiteHomeworkStatus = 3
            }

        }

    }

    /**
     * A student still at status 0 is skipped. Any other status becomes 2 with a fresh timestamp.
     */
    private fun userOnsiteCritiqued(userID: Long) {
        val single = singleForID(userID)
        if (single != null) {
            if (single.mOnSiteHomeworkStatus == 0) {
                return
            }
            single.mTimeStampOnSiteHomeworkUpdate = System.currentTimeMillis()
            single.mOnSiteHomeworkStatus = 2
        }
    }

    private fun changeSingleState(userID: Long, isSelected: Boolean) {
        val single = singleForID(userID)
        if (single != null) {
            if (single.mOnSiteHomeworkStatus == 0) {
                return
            }
            single.mTimeStampOnSiteHomeworkUpdate = System.currentTimeMillis()
            if (isSelected) {
                single.mOnSiteHomeworkStatus = 4

            } else {
                single.mOnSiteHomeworkStatus = 1
            }
        }
    }

    /**
     * Reset applied to every newly added submitter.
     */
    private fun initializeOnsiteStatus(userID: Long) {
        val single = singleForID(userID)
        if (single != null) {
            single.mTimeStampOnSiteHomeworkUpdate = 0
            single.mOnSiteHomeworkStatus = 0
        }
    }

    /**
     * Picks the next URL to fetch and asks the host to start it, or marks downloading idle when
     * nothing is pending.
     */
    private fun downloadNext() {
        var urlString: String? = null
        val meeting = singleForID(mCurrentUserID)
        // The student on screen is fetched first when that student's answer is still pending.
        if (meeting != null && !meeting.mIsDownloaded) {
            urlString = meeting.mInformedUnderUrlFromStudent
        } else {
            mArrayOfSingles.sortWith(compareBy { it.mTimeTemporal })

            // No break is used, so the last pending entry in ascending time order wins, which is
            // the most recent submission. For example, pending submissions at times 10 and 20
            // fetch the one at 20 first.
            for (mem in mArrayOfSingles) {
                if (!mem.mIsDownloaded)
                    urlString = mem.mInformedUnderUrlFromStudent
            }
        }
        // An empty URL counts as nothing pending and clears the flag, so the next informStudentUrl
        // starts downloading again.
        if (!urlString.isNullOrEmpty()) {
            mIsDownloading = true
            mOnsiteHomeworkInterface.startDownload(urlString!!)
        } else {
            mIsDownloading = false
        }

    }
}
