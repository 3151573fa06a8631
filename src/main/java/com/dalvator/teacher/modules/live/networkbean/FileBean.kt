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
     * Clears all drawing state and leaves exactly one background element, the page itself, placed
     * at the origin.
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
        item.setMElementType(0)
        item.setMTopLeftX(0)
        item.setMTopLeftY(0)
        item.setMWidth(SCDrawingDefines.getVisibleDrawingWidth())
        item.setMHeight(SCDrawingDefines.getVisibleDrawingHeight())
        if (attribute != null) {
            val width = attribute!!.getWidth().myToInt(0)
            // Scales the page height to the visible drawing width, keeping the aspect ratio. For
            // example, a 1000x1500 source at visible width 800 gives 1500*800/1000 = 1200. The
            // width > 1 check guards the division, since an unparsable width reads as 0.
            if (width > 1) {
                val height = attribute!!.getHeight().myToInt(0)
                val sourceHeight: Int = height * SCDrawingDefines.getVisibleDrawingWidth()
                val sourceWidth = attribute!!.getWidth().myToInt(0)
                item.setMHeight(sourceHeight / sourceWidth)
            }
        }
        item.setMFileUrl(if (this.fileUrl != null) this.fileUrl!! else "")
        // Only the first page extra becomes the PPT video pair. Any later entries are ignored.
        if (!materialPageExtras.isNullOrEmpty()) {
            item.setMPPTPlayPair(
                PPTVideoPlayBean(
                    if (materialPageExtras!![0].getFileUrl() != null) materialPageExtras!![0].getFileUrl()!! else "",
                    materialPageExtras!![0].attribute?.getTimeLine(),
                    materialPageExtras!![0].attribute?.getSliceUrlPrefix()
                )
            )

        } else {
            item.setMPPTPlayPair(null)
        }
        item.setMTitleText(null)
        mArrayOfBackgroundElements.add(item)
    }

    /**
     * Returns the type of the first background element whose URL matches, or null when none does.
     */
    fun elementTypeForUrl(fileUrl: String): Int? {
        for (item in mArrayOfBackgroundElements) {
            if (item.getMFileUrl().equals(fileUrl)) {
                return item.getMElementType()
            }
        }
        return null
    }
}
