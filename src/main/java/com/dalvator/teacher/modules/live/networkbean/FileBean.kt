/*
 * Holds a teaching material file together with the drawing state built on top of it: paths,
 * background and foreground elements, and coordinate systems. initPathsAndElements resets that
 * state. It then seeds the background list with one element that shows the file itself, sized from
 * the file's attribute and linked to the first page extra for video playback. elementTypeForUrl
 * looks that background entry up by URL.
 */
package com.dalvator.teacher.modules.live.networkbean

import android.util.Size

import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.bean.FileBriefBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCCoordinatesModel
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.pptplayer.PPTVideoPlayBean

class FileBean(

    @field:SerializedName("material_page_extras")
    var materialPageExtras: List<FileBaseBean>? = null
) : FileBriefBean() {
    var mLastDrawingTopOffset: Int = 0
    var mLastDrawingTopOffsetVisibleSize: Size? = null
    var mMaxDrawingYOffset: Int = 0
    var mArrayOfPaths: ArrayList<SCPath> = ArrayList()
    var mArrayOfBackgroundElements: ArrayList<SCDrawingElement> = ArrayList()
    var mArrayOfForegroundElements: ArrayList<SCDrawingElement> = ArrayList()
    var mArrayOfCoordinateSystems: ArrayList<SCCoordinatesModel> = ArrayList()
    var mCurrentCorrelationPosition = -1

    /**
     * Must run before elementTypeForUrl can find anything; it leaves
     * mLastDrawingTopOffsetVisibleSize and mCurrentCorrelationPosition untouched.
     */
    fun initPathsAndElements() {
        mLastDrawingTopOffset = 0
        mMaxDrawingYOffset = 0
        mArrayOfPaths.clear()
        mArrayOfBackgroundElements.clear()
        mArrayOfForegroundElements.clear()
        mArrayOfCoordinateSystems.clear()
        val item = SCDrawingElement(
            SCDataModelBean.getNextEntityID(
                true
            )
        )
        item.mElementType = 0
        item.mTopLeftX = 0
        item.mTopLeftY = 0
        item.mWidth = SCDrawingDefines.visibleDrawingWidth
        item.mHeight = SCDrawingDefines.visibleDrawingHeight
        // Height keeps the file's aspect ratio at full visible width, so a 2000 by 1000 attribute
        // gives half of visibleDrawingWidth, truncated by integer division. A parsed width of 1 or
        // less skips this step, which also keeps the divisor from being zero.
        if (attribute != null) {
            val width = attribute!!.width.myToInt(0)
            if (width > 1) {
                val height = attribute!!.height.myToInt(0)
                val sourceHeight: Int = height * SCDrawingDefines.visibleDrawingWidth
                val sourceWidth = attribute!!.width.myToInt(0)
                item.mHeight = sourceHeight / sourceWidth
            }
        }
        item.mFileUrl = if (this.fileUrl != null) this.fileUrl!! else ""
        // Only the first page extra is used for the video pairing; a null or empty list leaves the
        // pairing null.
        if (!materialPageExtras.isNullOrEmpty()) {
            item.mPPTPlayPair = (
                PPTVideoPlayBean(
                    if (materialPageExtras!![0].fileUrl != null) materialPageExtras!![0].fileUrl!! else "",
                    materialPageExtras!![0].attribute?.timeLine,
                    materialPageExtras!![0].attribute?.sliceUrlPrefix
                )
            )

        } else {
            item.mPPTPlayPair = null
        }
        item.mTitleText = null
        mArrayOfBackgroundElements.add(item)
    }

    /**
     * Does a linear scan and returns the type of the first background element whose URL matches,
     * or null if none does.
     */
    fun elementTypeForUrl(fileUrl: String): Int? {
        for (item in mArrayOfBackgroundElements) {
            if (item.mFileUrl.equals(fileUrl)) {
                return item.mElementType
            }
        }
        return null
    }
}
