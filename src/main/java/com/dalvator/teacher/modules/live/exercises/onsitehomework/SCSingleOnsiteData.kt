/*
 * Holds one student's on-site homework state: identity, status and timing, downloaded rotated
 * images, an optional combined image, and the paths and elements drawn on it. The two getters
 * build an SCHomeworkImage for the current rotation or for blackboard selection. They return null
 * when no usable URL exists, and a URL shorter than two characters counts as absent.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

import android.util.Size

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath

class SCSingleOnsiteData {
    var mUserID: Long = 0L
    var mUserName: String = ""
    var mOnSiteHomeworkStatus: Int = 0
    /**
     * Sort key of both comparators in this package, ascending.
     */
    var mTimeTemporal: Long = 0L
    var mTimeStampOnSiteHomeworkUpdate: Long = 0L
    var mIsHaveToSee: Boolean = false
    var mIsDownloaded: Boolean = false
    var mInformedUnderUrlFromStudent: String = ""
    var mShowingUnderUrlFromStudent: String = ""
    var mArrayOfRotatingImages: ArrayList<SCHomeworkImage> = ArrayList()
    /**
     * Reduced with rem(4) to pick one of the rotating images; for example, 5 selects index 1.
     */
    var mShowingAngle: Int = 0
    var mIsShowing: Boolean = false
    /**
     * When set, getSelectedHomeworkImage uses the three combo values instead of a rotating image,
     * so a non-null mComboUrl needs the address and size set as well, or the !! at its end throws.
     */
    var mComboUrl: String? = null
    var mComboLocalAddr: String? = null
    var mComboSize: Size? = null
    var mArrayOfPaths: ArrayList<SCPath> = ArrayList()
    var mArrayOfElements: ArrayList<SCDrawingElement> = ArrayList()
    /**
     * Incremented for each relayed draw action by OnsiteDataSource and returned as the next
     * sequence ID.
     */
    var mActionCount: Int = 0
    /**
     * Set to true when drawing begins on this entry.
     */
    var mHasMoreWritingsToSave: Boolean = false
    var mCountOfPathsInLastSaving: Int = -1
    /**
     * Gates getSelectedHomeworkImage and is cleared when drawing begins on the entry.
     */
    var mIsSelected: Boolean = false
    var mIsCritique: Boolean = false

    /**
     * Needs an image at the computed index, or indexing throws; the result is a new
     * SCHomeworkImage with that image's URL, address and size, tagged with homeworkID and this
     * student.
     */
    fun getShowingHomeworkImage(homeworkID: Long): SCHomeworkImage? {
        val indexCount: Int = mShowingAngle.rem(4) // we only have four indexes in the array of rotating images

        if (mArrayOfRotatingImages[indexCount].mUrlDownloaded.length < 2) {
            return null
        }

        return SCHomeworkImage(
            mArrayOfRotatingImages[indexCount].mUrlDownloaded,
            mArrayOfRotatingImages[indexCount].mLocalAddr,
            mArrayOfRotatingImages[indexCount].mImageSize,0,
            homeworkID,
            this.mUserID,
            this.mUserName)
    }

    fun getSelectedHomeworkImage(homeworkID: Long): SCHomeworkImage? {
        if (!this.mIsSelected) {
            return null
        }

        var finalUrl: String? = this.mComboUrl
        var finalAddr: String? = this.mComboLocalAddr
        var finalSize: Size? = this.mComboSize

        // Without a combo image, this falls back to the rotated image and then to index 0; for
        // example, angle 7 gives index 3, and if its URL is empty, index 0 is tried before
        // returning null.
        if (finalUrl == null) {
            var indexCount: Int = mShowingAngle.rem(4) // we only have four indexes in the array of rotating images

            if (mArrayOfRotatingImages[indexCount].mUrlDownloaded.length < 2) {
                indexCount = 0
            }

            if (mArrayOfRotatingImages[indexCount].mUrlDownloaded.length < 2) {
                return null
            }

            finalUrl = mArrayOfRotatingImages[indexCount].mUrlDownloaded
            finalAddr = mArrayOfRotatingImages[indexCount].mLocalAddr
            finalSize = mArrayOfRotatingImages[indexCount].mImageSize
        }

        return SCHomeworkImage(finalUrl!!, finalAddr!!, finalSize!!,0, homeworkID, this.mUserID, this.mUserName)
    }
}
