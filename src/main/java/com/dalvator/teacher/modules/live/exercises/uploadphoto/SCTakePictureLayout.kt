/*
 * Shows one student's photo inside a positioned overlay and lets the teacher turn it in quarter
 * steps before choosing it, reporting everything through SCTakePictureInterface. initWithRect must
 * run first: it sets the lateinit interface and size and wires the buttons. informStudentUrl
 * remembers the expected URL, and binaryDownloaded loads that file and seeds four slots, one per
 * angle index. onRotate builds a rotated copy for the next slot and asks the interface to upload
 * it. The upload callbacks update that slot's state and, through the shared mIsCompletion flag,
 * resume a completion tap that was waiting.
 */
package com.dalvator.teacher.modules.live.exercises.uploadphoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.rotate
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCHomeworkImage
import com.dalvator.teacher.modules.live.exercises.onsitehomework.UploadHomeworkImageState
import com.dalvator.teacher.utils.FileUtils

import java.io.FileOutputStream
import java.io.IOException

class SCTakePictureLayout : RelativeLayout {
    /**
     * Set only in initWithRect; any button tap or upload callback before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTakePictureInterface: SCTakePictureInterface
    var mPictureTakingID: Long = 0
    var mUserID: Long = 0
    /**
     * Starts with the base ID from initWithRect and gets one more entry each time onRotate
     * requests an upload; this class only appends to it.
     */
    var mPictureIDList = ArrayList<Long>()
    var mUserName = ""
    /**
     * URL announced by informStudentUrl; binaryDownloaded loads a file only when its URL equals
     * this value exactly.
     */
    var mInformedUnderUrlFromStudent = ""
    /**
     * Copied from the announced URL only once the file was found on disk and shown.
     */
    var mShowingUnderUrlFromStudent = ""
    /**
     * Either empty or exactly four slots built by binaryDownloaded, indexed by mShowingAngle; a
     * size under 4 is treated everywhere as "no picture yet".
     */
    var mArrayOfRotatingImages = ArrayList<SCHomeworkImage>()
    /**
     * Slot index, not degrees; onRotate advances it modulo 4, so 3 goes back to 0.
     */
    var mShowingAngle = 0
    /**
     * Width and height of the rect from initWithRect; later only logged.
     */
    private lateinit var mViewSize: Size
    /**
     * True while a completion tap waits for an upload result; checkIsCompletion reruns onComplete
     * only when it is set.
     */
    private var mIsCompletion = false

    /**
     * Each constructor inflates the same layout into this view, so the children that initWithRect
     * looks up exist as soon as the view is built.
     */
    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_live_class_take_picture_layout, this)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_live_class_take_picture_layout, this)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_live_class_take_picture_layout, this)
    }

    /**
     * Calling this twice would add the base ID to mPictureIDList again and rewire the buttons.
     */
    fun initWithRect(rect: Rect, takePictureInterface: SCTakePictureInterface, takePictureID: Long, userID: Long, userName: String) {
        mPictureTakingID = takePictureID
        mUserID =userID
        mUserName = userName
        this.mTakePictureInterface = takePictureInterface
        mPictureIDList.add(mPictureTakingID)
        mViewSize = Size(rect.width(), rect.height())
        val layoutParams =  RelativeLayout.LayoutParams(
            mViewSize.width,
            mViewSize.height
        )
        // The rect gives absolute placement in the parent: Rect(100, 50, 500, 350) yields a
        // 400×300 view at left 100, top 50.
        layoutParams.leftMargin = rect.left
        layoutParams.topMargin = rect.top
        this.layoutParams = layoutParams

        val textBackgroundView = findViewById<TextView>(R.id.textBackgroundView)
        textBackgroundView.text = String.format(
            this.context.getString(R.string.class_wait_for_photo),
            mUserName
        )

        val completeButton = findViewById<ImageButton>(R.id.completeButton)
        // A direct tap passes true, which permits one automatic re-upload after a failure; reentry
        // from checkIsCompletion passes false.
        completeButton.setNoDoubleClickCallback {
            onComplete(true)
        }

        val cancelButton = findViewById<ImageButton>(R.id.cancelButton)
        cancelButton.setNoDoubleClickCallback {
            onCancel()
        }

        val rotationButton = findViewById<ImageButton>(R.id.rotationButton)
        rotationButton.setNoDoubleClickCallback {
            onRotate()
        }
    }


    private fun onCancel() {
        Logger.d("点击了关闭 userName=" + mUserName)
        // Tells the interface whether the slot now shown already has an uploaded image.
        mTakePictureInterface.cancelTakingPicture(findProperImage() != null)
    }

    /**
     * findProperImageOnComplete decides the branch: null means there is no picture, or the current
     * slot is marked successful but has no URL.
     */
    private fun onComplete(frontFontTapping: Boolean) {
        val re = findProperImageOnComplete()
        if (re == null) {
            mIsCompletion = false
            // With fewer than four slots nothing has arrived, so a dialog is shown; with four
            // slots and a null result the method just clears the flag and returns.
            if (mArrayOfRotatingImages.size < 4) {
                Logger.d("LiveBroadcast: 点击了选中贴到黑板 抱歉系统错误请重试  userName=" + mUserName)
                (context as BaseActivity).hideProgress()
                SingleButtonDialog(
                    context as BaseActivity,
                    "提示",
                    "学生还没有上传图片",
                    "知道了"
                ) {}
                return
            }

            return
        }

        // The record-course path ignores upload state and hands over the shown slot with its local
        // path used as its URL.
        if (mTakePictureInterface.isRecordCourse()) {
            mIsCompletion = false
            (context as BaseActivity).hideProgress()
            val realNetImage = mArrayOfRotatingImages[mShowingAngle]
            realNetImage.isLocalFile = true
            realNetImage.mUrlDownloaded = realNetImage.mLocalAddr
            mTakePictureInterface.completeOnTakingPicture(realNetImage)
            return
        }

        when (re.first) {
            UploadHomeworkImageState.UploadSuccess -> {
                Logger.d("LiveBroadcast: 点击了选中贴到黑板  userName=" + mUserName)
                mIsCompletion = false
                (context as BaseActivity).hideProgress()

                // The image handed over carries angle 0 and the base picture ID, not the
                // angle-specific ID sent with the upload.
                mTakePictureInterface.completeOnTakingPicture(findProperImage())
            }
            UploadHomeworkImageState.Uploading -> {
                Logger.d("LiveBroadcast: 点击了选中贴到黑板 图片正在上传中等待  userName=" + mUserName)
                // Progress stays up until pictureTakingUploaded or pictureTakingUploadFailure
                // calls checkIsCompletion, which reenters here with false.
                mIsCompletion = true
                (context as BaseActivity).showProgress()
            }
            UploadHomeworkImageState.UploadFailure -> {
                if (frontFontTapping) {
                    Logger.d("LiveBroadcast: 点击了选中贴到黑板 图片上传失败了重新上传一次  userName=" + mUserName)
                    mIsCompletion = true
                    // step back so that onRotate lands on the same angle and uploads it again
                    mShowingAngle -= 1
                    (context as BaseActivity).showProgress()
                    // onRotate adds the step back, so the same slot is reloaded; because it has a
                    // local file but no URL, its upload is requested again and a new ID is
                    // appended.
                    onRotate()
                } else {
                    // On callback-driven reentry a second failure is not retried; the dialog's
                    // button completes with null.
                    Logger.d("LiveBroadcast: 点击了选中贴到黑板 抱歉，图片上传失败了，请您检查网络重试  userName=" + mUserName)
                    mIsCompletion = false
                    (context as BaseActivity).hideProgress()
                    SingleButtonDialog(
                        context as BaseActivity,
                        "提示",
                        "抱歉，图片上传失败了，请您检查网络重试"
                    ) {
                        mTakePictureInterface.completeOnTakingPicture(null)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Two guards must pass: all four slots exist, and slot 0 has the URL set by binaryDownloaded
     * (shorter than 2 characters counts as empty).
     */
    private fun onRotate() {
        if (mArrayOfRotatingImages.size < 4) {
            mTakePictureInterface.notificationFromPhotoPosting("还没有图片可以旋转",
                SCNotificationType.SCNOTIFY_SEVERE_WARNING,3000)
            return
        }
        if(mArrayOfRotatingImages.first().mUrlDownloaded.length <2) {
            mTakePictureInterface.notificationFromPhotoPosting("还没有图片可以旋转",
                SCNotificationType.SCNOTIFY_SEVERE_WARNING,3000)
            return
        }

        // A rotated copy is always made from the index currently shown, so that index needs a
        // local file that decodes first. Without one, the tap does nothing.
        val curLocalAddr = mArrayOfRotatingImages[mShowingAngle].mLocalAddr
        if(curLocalAddr.length <2 || mArrayOfRotatingImages[mShowingAngle].mImageSize.width < 1) {
            return
        }

        // The index moves before the next slot is filled, e.g. from 1 to 2.
        mShowingAngle += 1
        mShowingAngle %= 4

        val nxtImage = mArrayOfRotatingImages[mShowingAngle]
        // A slot that already has a URL is shown from the resource cache and not uploaded again.
        if (nxtImage.mUrlDownloaded.length > 2) {
            val showingFile = FileUtils.getResourceFileFromUrl(nxtImage.mUrlDownloaded)
            loadLocalFileToImageView(showingFile.absolutePath)
            return
        } else if(nxtImage.mLocalAddr.length<2) {
            Logger.d("LiveBroadcast: $curLocalAddr")
            val bitmap = BitmapFactory.decodeFile(curLocalAddr)
            val rotatedBitmap = bitmap.rotate(-90.0F)

            // The file name is the current time in milliseconds under the external storage parent
            // folder, saved as JPEG at quality 100.
            val localAddr = FileUtils.getExternalStorageParentFile().absolutePath + "/" +
                    System.currentTimeMillis() + ".jpg"

            try {
                FileOutputStream(localAddr).use {
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
                nxtImage.mLocalAddr = localAddr
            } catch (e: IOException) {
                e.printStackTrace()
                Logger.d("LiveBroadcast: SCTakePictureLayout onRotate failed")
                mTakePictureInterface.notificationFromPhotoPosting("系统原因，图片旋转失败",
                    SCNotificationType.SCNOTIFY_SEVERE_WARNING,3000)
                return
            }
        }

        // Reached for a newly written copy or for a slot that has a local file but no URL yet,
        // such as after a failed upload.
        if( nxtImage.mLocalAddr.length >2 ) {
            val size = loadLocalFileToImageView(nxtImage.mLocalAddr)
            nxtImage.mImageSize = size

            // each rotated copy gets its own picture ID derived from the angle index
            val pp = mPictureTakingID + mShowingAngle * 1000
            // For example base ID 5000 at index 2 gives 7000.
            mPictureIDList.add(pp)

            // Marked Uploading before the request so that a completion tap waits; in a recorded
            // course no request is sent, and onComplete's record path does not read this state.
            nxtImage.mUploadImageState = UploadHomeworkImageState.Uploading
            if (!(mTakePictureInterface.isRecordCourse())) {
                mTakePictureInterface.newImageFileCreated(
                    mUserID, nxtImage.mLocalAddr,
                    mShowingAngle, pp)
            }
        }
    }

    /**
     * Returns a fresh copy of the shown slot only when its URL is longer than 2 characters; a URL
     * of exactly 2 characters passes the first check but still yields null.
     */
    private fun findProperImage(): SCHomeworkImage? {
        if (mArrayOfRotatingImages.size < 4) {
            return null
        }

        val ang = mShowingAngle % 4
        if (mArrayOfRotatingImages[ang].mUrlDownloaded.length < 2) {
            return null
        }

        var re: SCHomeworkImage? = null
        if (mArrayOfRotatingImages[ang].mUrlDownloaded.length > 2) {
            re = SCHomeworkImage(
                mArrayOfRotatingImages[ang].mUrlDownloaded,
                mArrayOfRotatingImages[ang].mLocalAddr,
                mArrayOfRotatingImages[ang].mImageSize,
                0, mPictureTakingID, mUserID, mUserName)
        }
        return re
    }

    /**
     * A slot without a URL reports its own state with no image, unless that state is
     * UploadSuccess, which yields null; a slot with a URL longer than 2 always reports
     * UploadSuccess whatever its stored state.
     */
    private fun findProperImageOnComplete(): Pair<UploadHomeworkImageState, SCHomeworkImage?>? {
        if (mArrayOfRotatingImages.size < 4) {
            return null
        }

        val ang = mShowingAngle % 4
        if (mArrayOfRotatingImages[ang].mUrlDownloaded.length < 2) {
            if (mArrayOfRotatingImages[ang].mUploadImageState == UploadHomeworkImageState.UploadSuccess) {
                return null
            }
            return Pair(mArrayOfRotatingImages[ang].mUploadImageState, null)
        }

        var re: SCHomeworkImage? = null
        if (mArrayOfRotatingImages[ang].mUrlDownloaded.length > 2) {
            re = SCHomeworkImage(
                mArrayOfRotatingImages[ang].mUrlDownloaded,
                mArrayOfRotatingImages[ang].mLocalAddr,
                mArrayOfRotatingImages[ang].mImageSize,
                0,
                mPictureTakingID, mUserID, mUserName
            )
        }
        return Pair(UploadHomeworkImageState.UploadSuccess, re)
    }

    /**
     * Only the upload callbacks call this, so a completion runs again only if a tap left the flag
     * set.
     */
    private fun checkIsCompletion() {
        if (!mIsCompletion) {
            return
        }

        onComplete(false)
    }


    /**
     * Messages for other users are ignored; nothing is shown until binaryDownloaded receives the
     * same URL.
     */
    fun informStudentUrl(userID: Long, userName: String, urlString: String) {
        if (userID != mUserID) {
            return
        }
        mInformedUnderUrlFromStudent = urlString
        Logger.d("LiveBroadcast: urlString " + urlString)
    }


    /**
     * Returns true whenever the URL matches, even if the cached file is missing, in which case
     * nothing is loaded and the slots stay as they were.
     */
    fun binaryDownloaded(fileUrl: String): Boolean {
        Logger.d("LiveBroadcast:binaryDownloaded fileUrl " + fileUrl)
        if (mInformedUnderUrlFromStudent.equals(fileUrl, ignoreCase = false)) {
            val netFile = FileUtils.getResourceFileFromUrl(fileUrl)
            Logger.d("LiveBroadcast:binaryDownloaded fileUrl-1 " + fileUrl)
            if (netFile.exists()) {
                Logger.d("LiveBroadcast:binaryDownloaded fileUrl-2 " + fileUrl)
                val size = loadLocalFileToImageView(netFile.absolutePath)

                mShowingUnderUrlFromStudent = mInformedUnderUrlFromStudent
                // A new download resets to index 0 and discards all earlier rotations and their
                // local files' slots.
                mShowingAngle = 0
                mArrayOfRotatingImages.clear()

                val first = SCHomeworkImage(
                    mShowingUnderUrlFromStudent, netFile.absolutePath,
                    size, 0, mPictureTakingID, mUserID, mUserName)

                mArrayOfRotatingImages.add(first)

                // Slots 1 to 3 start empty with angles 90, 180 and 270 and are filled one by one
                // by onRotate.
                for (i in 1..3) {
                    val cc = SCHomeworkImage(
                        "", "", Size(0, 0), i * 90,
                        mPictureTakingID, mUserID, mUserName
                    )
                    mArrayOfRotatingImages.add( cc)
                }
            }
            return true
        }
        return false
    }

    /**
     * Finds the slot by the local path that was uploaded; returns false for a URL shorter than 2
     * characters or when no slot matches.
     */
    fun pictureTakingUploaded(localAddr: String, urlString: String): Boolean {
        if(urlString.length < 2) {
            return false
        }

        for (it in mArrayOfRotatingImages) {
            if (it.mLocalAddr.equals(localAddr, false)) {
                (context as BaseActivity).hideProgress()
                Logger.d("LiveBroadcast:  图片上传服务器 成功了 ")
                it.mUrlDownloaded = urlString
                it.mUploadImageState = UploadHomeworkImageState.UploadSuccess

                // The upload is copied into the cache location for its URL and the temporary file
                // deleted, so the slot's local path now points at the cache file.
                FileUtils.copyLocalFileToResourceUrl(localAddr, urlString)
                val resourceLocalAddr = FileUtils.getResourceFileFromUrl(it.mUrlDownloaded)
                it.mLocalAddr = resourceLocalAddr.absolutePath
                FileUtils.deleteLocalFile(localAddr)

                // Resumes a completion that was waiting on this upload.
                checkIsCompletion()
                return true
            }
        }

        return false
    }

    /**
     * Marks every slot with this local path as failed, then lets a waiting completion decide
     * whether to retry or give up.
     */
    fun pictureTakingUploadFailure(localAddr: String) {
        for (it in mArrayOfRotatingImages) {
            if (it.mLocalAddr.equals(localAddr, false)) {
                Logger.d("LiveBroadcast:  图片上传服务器失败了 ")
                (context as BaseActivity).hideProgress()
                it.mUploadImageState = UploadHomeworkImageState.UploadFailure
                checkIsCompletion()
            }
        }
    }


    /**
     * Fits the image to the image view's current width and keeps its aspect: a 1200×900 bitmap in
     * a 600-wide view gets height 450. Returns the bitmap's own size, or 0×0 for a path under 2
     * characters or a bitmap that fails to decode or is under 2 pixels wide.
     */
    private fun loadLocalFileToImageView(localAddr: String): Size {
        if (localAddr.length < 2) {
            return Size(0, 0)
        }

        val bitmap = BitmapFactory.decodeFile(localAddr)
        if(bitmap == null || bitmap.width<2) {
            return Size(0,0)
        }

        // The view's width is read at call time; before layout it is 0, which gives a height of 0.
        val showingHeight = bitmap.height * findViewById<ImageView>(R.id.mImageView).width / bitmap.width

        Logger.d("LiveBroadcast:loadLocalFileToImageView width " +
                mViewSize.width + " height " + showingHeight+" ")

        findViewById<RelativeLayout>(R.id.mRelativeLayoutScroll).adjustSize(
            findViewById<ImageView>(R.id.mImageView).width, showingHeight
        )

        findViewById<ImageView>(R.id.mImageView)
            .adjustSize(
                findViewById<ImageView>(R.id.mImageView).width,
                showingHeight
            )


        findViewById<ImageView>(R.id.mImageView).setImageBitmap(bitmap)
        return Size(bitmap.width, bitmap.height)
    }
}
