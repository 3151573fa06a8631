/*
 * An activity that loads the snapshot images of one course schedule, shows them in a ViewPager and
 * lets the user delete, share or save the image on the current page. The schedule id is read from
 * the intent before initialize builds the pager and listeners and then asks the view model for the
 * images, whose success callback stores them, fills the adapter and sets the title. mCurPageIndex
 * is updated from the pager's scroll events and is the single index that share, save and delete
 * all read. Share and save first download the image into the snapshot directory and act on the
 * file only after the download completes.
 */
package com.dalvator.teacher.modules.coach.course.detail

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper

import androidx.viewpager.widget.ViewPager

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch__4
import com.dalvator.common.extensions.toast
import com.dalvator.common.share.MINE_SHARE_MEDIA
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.course.edit.SCCourseVideoDownloadHelper
import com.dalvator.teacher.modules.live.communications.TaskCallbackDownloadListener
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSnapShotDetailBean
import com.dalvator.teacher.modules.live.draws.cropimage.SCLiveClipImageViewPagerAdaptor
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

import java.io.File

import kotlinx.android.synthetic.main.activity_snapshot_manage.*

import org.koin.android.viewmodel.ext.android.getViewModel

class SCSnapShotDetailActivity : BaseActivity() {

    /**
     * Stays null until getSnapShotImage succeeds, so share, save and delete all return early
     * before the data arrives.
     */
    private var mItems: SCSnapShotDetailBean? = null
    private var mViewPagerAdaptor: SCLiveClipImageViewPagerAdaptor? = null
    private var mCourseScheduleId: String = ""

    private val mFileViewModel: UploadFileViewModel by lazy {
        getViewModel<UploadFileViewModel>()
    }

    /**
     * Written only by updatePageText; it becomes -1 once the last image has been deleted, which
     * the range checks below then reject.
     */
    private var mCurPageIndex = 0 //当前选中的



    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Read here, ahead of initialize, so the id is already set when initData fetches the
        // images and when download tasks are created.
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
    }

    companion object {
        const val COURSE_SCHEDULE_ID = "course_schedule_id"
    }

    override fun initialize() {
        super.initialize()
        initPagerView()
        initData()
    }

    override fun layoutId(): Int = R.layout.activity_snapshot_manage

    private fun initPagerView(){
        mPagerView.offscreenPageLimit = 1
        mViewPagerAdaptor = SCLiveClipImageViewPagerAdaptor(null, this)
        mPagerView.setAdapter(mViewPagerAdaptor)
        mPagerView.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The title and index follow the position reported during scrolling, not the
                // selection event, so they change while the user is still swiping.
                updatePageText(position)
            }

            override fun onPageSelected(position: Int) {
            }
        })

        mTitleView.setOnBackClickListener {
            finish()
        }

        mTitleView.setOnRightBtnClickListener {
            deleteCurPage()
        }

        wxIconView.setNoDoubleClickCallback {
            share(MINE_SHARE_MEDIA.WEIXIN)
        }

        wxCircleIconView.setNoDoubleClickCallback {
            share(MINE_SHARE_MEDIA.WEIXIN_CIRCLE)
        }

        qqIconView.setNoDoubleClickCallback {
            share(MINE_SHARE_MEDIA.QQ)
        }

        saveIconView.setNoDoubleClickCallback {
            saveImageToGallery()
        }
    }

    private fun share(shareType: MINE_SHARE_MEDIA) {
        val images = mItems?.images
        if (images == null || images.size <= 0) {
            return
        }

        // Rejects an index outside the list, such as -1 after every image has been deleted, before
        // get is called.
        if (mCurPageIndex < 0 || mCurPageIndex >= (mItems!!.images?.size?:0)) {
            return
        }

        val url = mItems?.images?.get(mCurPageIndex)?.fileUrl?:""
        if (url.isEmpty()) {
            return
        }

        downloadImageWithUrl(url) {
            // The bitmap is decoded into memory first, so the downloaded file can be removed
            // before sharing.
            val bmp = BitmapFactory.decodeFile(it.absolutePath)
            it.delete()
            val shareInfo = ShareInfo.newImgShareInfo(bmp)
            ShareHelper.share(this, shareInfo, shareType)
        }
    }

    private fun saveImageToGallery() {
        val images = mItems?.images
        if (images == null || images.size <= 0) {
            return
        }

        if (mCurPageIndex < 0 || mCurPageIndex >= (mItems!!.images?.size?:0)) {
            return
        }

        val url = mItems?.images?.get(mCurPageIndex)?.fileUrl?:""
        if (url.isEmpty()) {
            return
        }

        downloadImageWithUrl(url) {
            // The temporary file is deleted in both branches, so the snapshot directory keeps
            // nothing after a save.
            if (FileUtils.saveImageToGallery(this, it)) {
                toast("保存本页图片成功")
                it.delete()
            } else {
                toast("保存失败，请检查内存使用情况")
                it.delete()
            }
        }
    }

    private fun downloadImageWithUrl(url: String, success: (File) -> (Unit)) {
        if (url.isEmpty()) {
            return
        }
        val filePath = FileUtils.getSnapShotDir()
        // Uses a millisecond timestamp, so downloads started in different milliseconds write to
        // different files.
        val fileName = "${System.currentTimeMillis()}.jpg"
        val file = File(filePath, fileName)
        val task = SCCourseVideoDownloadHelper.createDownloadTask(url, mCourseScheduleId, filePath, fileName)
        // Hidden again in both the complete and error callbacks.
        showProgress()
        val listener = TaskCallbackDownloadListener(
            startCallBack = {
            },
            completedCallBack = {
                Handler(Looper.getMainLooper()).post {
                    hideProgress()
                    success.invoke(file)
                }
            },
            errorCallBack = {
                Handler(Looper.getMainLooper()).post {
                    hideProgress()
                    // A failed task removes any partly written file.
                    file.delete()
                    toast("操作失败，请检查网络")
                    Logger.d("SCLiveBroadCastActivity : down load video error ==  $url")
                }
            },
            progressCallback = { _, _ ->
            }
        )
        DownloadTask.enqueue(arrayOf(task), listener)
    }

    private fun updatePageText(position: Int) {
        mCurPageIndex = position
        // Stays 0 when there are no images; position 2 of 5 images gives (3/5), and the -1 passed
        // after the last deletion gives (0/0).
        var curPage: Int = 0
        val total = mItems?.images?.size ?: 0
        if (total > 0) {
            curPage = position + 1
        }
        mTitleView.setTitle("上课截图管理(${curPage}/${mItems?.images?.size})")
    }

    private fun deleteCurPage() {
        if (mItems == null) {
            return
        }
        TwoButtonDialog(this,
            "提示",
            "确定删除本张图片？",
            "取消",
            "确定",
            false,
            onCancel = {
            },
            onOk = {
                if (mCurPageIndex < 0 || mCurPageIndex >= (mItems!!.images?.size?:0)) {
                    // Leaves only the onOk lambda, so nothing is deleted when the index is out of
                    // range.
                    return@TwoButtonDialog
                }
                val imgBean = mItems?.images?.get(mCurPageIndex)
                requestDeleteImage(imgBean)
            }
        )
    }

    private fun requestDeleteImage(bean: FileBaseBean?) {
        val ids = arrayListOf<String>()
        // A null bean still sends a one-element list, holding an empty id.
        ids.add(bean?.fileId?:"")
        mFileViewModel.deleteSnapShotImageFile(ids, {
            toast("删除成功")
            // Removes the entry at the index current when the request returns; if the user scrolls
            // before then, a different entry is removed.
            mItems?.images?.removeAt(mCurPageIndex)
            mViewPagerAdaptor?.setData(mItems?.images)
            val total = mItems?.images?.size ?: 0
            // The title is refreshed here only when the list is empty; otherwise the next scroll
            // callback updates it.
            if (total <= 0) {
                updatePageText(-1)
            }
        }, {
            toast("删除失败，请检查网络")
        })
    }

    private fun initData() {
        // Runs once from initialize; on failure mItems stays null and the pager stays empty.
        mFileViewModel.getSnapShotImage(mCourseScheduleId, success = {
            mItems = it
            mViewPagerAdaptor?.setData(mItems?.images)
            updatePageText(0)
        }, failure = {
            toast("获取截图失败，请检查网络")
        })
    }

}
