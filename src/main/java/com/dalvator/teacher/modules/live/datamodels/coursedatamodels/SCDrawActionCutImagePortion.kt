package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

/**
 * 图片切割粘贴的绘制动作
 */
class SCDrawActionCutImagePortion : SCDrawingAction(SCAction.DRAWING_CUT_IMAGE_PORTION) {

    // 图片URL
    var mImageUrl: String = "ImageUrl"

    // 图片左上角的 X 坐标
    var mImageX: Int = 0

    // 图片左上角的 Y 坐标
    var mImageY: Int = 0

    // 图片的宽度
    var mImageWidth: Int = 0

    // 图片的高度
    var mImageHeight: Int = 0

    // 最终放在画板上面的图片左上角的 X 坐标
    var mEndingImageX: Int = 0

    // 最终放在画板上面的图片左上角的 Y 坐标
    var mEndingImageY: Int = 0

    // 绘制图片所用的画板的宽度
    var mDrawingWidth: Int = 0

    // 绘制图片所用的画板的高度
    var mDrawingHeight: Int = 0

    // 图片的 Top Index
    var mTopIndex: Int = 0

    // 是否置顶
    var mIsTopUp: Boolean = false

    // 置顶序号
    var mTopUpSeqNum: Long = 0

    var mDrawPathID: Long = 0L

    override fun toString(): String {
        // The field order is the wire format, and the image URL comes last. mDrawPathID is not
        // part of this string. The string is logged every time it is built.
        return "[$mDrawingIndex,$mActionType,$mMaterialID,$mPageNum,$mImageX,$mImageY,$mImageWidth,$mImageHeight,$mEndingImageX,$mEndingImageY,$mDrawingWidth,$mDrawingHeight,$mTopIndex,${mIsTopUp.toInt()},$mTopUpSeqNum,$mOriginatorUserID,${mImageUrl}]".apply {
            Logger.d("LiveBroadcast: cut paste --$this")
        }
    }
}
