/*
 * Keeps process-wide live-class state in one singleton: the current course, the playing card,
 * network and RTC flags, and an entity ID counter. getNextEntityID seeds the counter from the
 * clock on first use and places non-local IDs above all local ones. setRecordCourseBean snapshots
 * a live course together with its counter and installs a placeholder replay course built from two
 * cached blank page images. resetOngoingCourse restores that snapshot and discards any replay
 * course still set.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import android.graphics.Bitmap

import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.bean.Attribute
import com.dalvator.teacher.modules.live.networkbean.CourseDetailBean
import com.dalvator.teacher.modules.live.networkbean.FileBean
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.panels.shape.SCAssetsUtils
import com.dalvator.teacher.utils.FileUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SCDataModelBean {

    // 当前课程数据
    var mOngoingCourse: CourseDetailBean? = null
    // 当前正在播放的卡片
    var mPlayCardBean: PlayCardBean? = null
    // 是否当前网络卡顿
    var mIsNetworkTense = false

    var mRtcType: RtcType = RtcType.AgoraRtcType

    // 私聊角色：300 时不接收数据通道的消息
    var mPrivateChatRole = 0

    // 首次获取时以系统时间为起点，非本地ID加上 mNonLocalPrefix。
    private const val mNonLocalPrefix = 1000000000L
    /**
     * Last ID issued; after the first call it stays within 1 to 999,999,999.
     */
    private var mLastEntityID = 0L
    /**
     * Cleared when a replay course is installed or dropped, so the next ID request reseeds from
     * the clock.
     */
    private var mFirstEntityIDRetrieved = false

    /**
     * 获取一个新的数据实体ID。
     * @param isLocalID ：指示是否为仅仅本地使用的ID（不需要传送给其他人看到的数据），相对于传送给其他人看到的数据，假设其他人看到的数据使用的ID一定大于本地ID。
     */
    fun getNextEntityID(isLocalID: Boolean): Long {
        // Example: a clock of 1,700,000,123,456 ms seeds 123,456, so the first local ID is 123,457
        // and the first non-local one is 1,000,123,457.
        if (!mFirstEntityIDRetrieved) {
            mFirstEntityIDRetrieved = true
            mLastEntityID = (System.currentTimeMillis() % mNonLocalPrefix)
        }

        // Wraps at the prefix: 999,999,999 becomes 0, which is bumped to 1 below, so 0 is never
        // issued.
        mLastEntityID = (mLastEntityID + 1L) % mNonLocalPrefix
        if (mLastEntityID == 0L) {
            mLastEntityID++
        }

        // Non-local IDs fall in 1,000,000,001 to 1,999,999,999, always above any local ID.
        return if (isLocalID) {
            mLastEntityID
        } else {
            mLastEntityID + mNonLocalPrefix
        }
    }

    /**
     * 获取自从20190501到现在多少秒
     */
    fun getTimeStampSince20190501(): Long {
        // The reference day is parsed in the default time zone on each call; integer division
        // drops partial seconds, so 2,500 ms gives 2.
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        val date = sdf.parse("01-05-2019") as Date
        return (System.currentTimeMillis() - date.time) / 1000
    }


    /**
     * Live-course snapshot taken by setRecordCourseBean; null when nothing is pending.
     */
    private var mLastCourseBean: SCLiveCourseBean? = null

    /**
     * 从暂存数据中恢复正在上课的课程数据；若当前仍为回放课程数据则清空。
     */
    fun resetOngoingCourse() {
        // Restore first, then check. Without a snapshot, leftover replay data is caught by the
        // check below. The snapshot is cleared once restored, so a repeated call keeps the current state.
        mLastCourseBean?.apply {
            // The counter is restored too, so IDs continue from where the live class stopped.
            mOngoingCourse = this.ongoingCourse
            mPlayCardBean = this.playCardBean
            mLastEntityID = this.lastEntityID
            mFirstEntityIDRetrieved = this.firstEntityIDRetrieved
        }
        mLastCourseBean = null
        if (mOngoingCourse?.isRecordCourse() == true) {
            mOngoingCourse = null
            mPlayCardBean = null
            mLastEntityID = 0L
            mFirstEntityIDRetrieved = false
        }

    }

    /**
     * 暂存当前正在上课的课程的数据，重置当前用于回放的课程数据。
     */
    fun setRecordCourseBean() {
        // With no course or a replay course current, no snapshot is taken and any earlier one is
        // kept.
        mOngoingCourse?.apply {
            if (!this.isRecordCourse()) {
                mLastCourseBean = SCLiveCourseBean().apply {
                    this.ongoingCourse = mOngoingCourse
                    this.firstEntityIDRetrieved = mFirstEntityIDRetrieved
                    this.lastEntityID = mLastEntityID
                    this.playCardBean = mPlayCardBean
                }
            }
        }

        val recordCourse = CourseDetailBean()
        recordCourse.courseId = "0"
        recordCourse.courseScheduleId = "0"
        // Each blank page image is copied from app assets into the resource cache only when
        // missing. If the asset cannot be loaded, nothing is saved, and that page's size below
        // reads as "0", the length of a missing file.
        val headPageFile = FileUtils.getResourceFileFromUrl(DEFAULT_MATERIAL_HEAD_PAGE_URL)
        if (!headPageFile.exists()) {
            val bitmap = SCAssetsUtils.loadBitmapFromAssets(DalvaTorApplication.appContext, "other/live_class_default_material_head.png")
            if (bitmap != null) {
                FileUtils.saveBitmapToResource(bitmap, DEFAULT_MATERIAL_HEAD_PAGE_URL)
            }
        }

        val bodyPageFile = FileUtils.getResourceFileFromUrl(DEFAULT_MATERIAL_BODY_PAGE_URL)
        if (!bodyPageFile.exists()) {
            val bitmap = SCAssetsUtils.loadBitmapFromAssets(DalvaTorApplication.appContext, "other/live_class_default_material_body.png")
            if (bitmap != null) {
                FileUtils.saveBitmapToResource(bitmap, DEFAULT_MATERIAL_BODY_PAGE_URL)
            }
        }

        // Ten 800x480 pages: one head page, then nine body pages sharing one file and size.
        val pages = ArrayList<FileBean>()
        FileBean().apply {
            this.attribute = Attribute("800", "480")
            this.fileUrl = DEFAULT_MATERIAL_HEAD_PAGE_URL
            this.fileSize = FileUtils.getResourceFileFromUrl(DEFAULT_MATERIAL_HEAD_PAGE_URL).length().toString()
            pages.add(this)
        }

        val bodyFileSize = FileUtils.getResourceFileFromUrl(DEFAULT_MATERIAL_BODY_PAGE_URL).length().toString()
        for (idx in 1..9) {
            FileBean().apply {
                this.attribute = Attribute("800", "480")
                this.fileUrl = DEFAULT_MATERIAL_BODY_PAGE_URL
                this.fileSize = bodyFileSize
                pages.add(this)
            }
        }

        val defaultMaterial = MaterialDetailBean(pages, null).apply {
            this.materialId = "0"
            this.materialName = "空白讲义页"
            this.materialFileProcessState = 4
        }
        recordCourse.courseMaterials = arrayListOf(defaultMaterial)
        mOngoingCourse = recordCourse

        mPlayCardBean = null
        mLastEntityID = 0L
        mFirstEntityIDRetrieved = false
    }

    /**
     * 判断当前课程数据是否为回放用的课程数据
     */
    fun isRecordCourse() = mOngoingCourse?.isRecordCourse() == true


    private const val DEFAULT_MATERIAL_HEAD_PAGE_URL = "https://cdn.example/files/image/_default_head_3b74355fa4b3c565e0bcbedbee3c5f96.jpg"
    private const val DEFAULT_MATERIAL_BODY_PAGE_URL = "https://cdn.example/files/image/_default_body_3b74355fa4b3c565e0bcbedbee3c5f96.jpg"
}
