/*
 * Models placing an image on a drawing page and converts it to and from comma-separated text.
 * drawImageFromString() parses an incoming line into a new action, filling only some fields and
 * leaving the rest at their defaults. toString() writes all fields in a fixed order. copy()
 * duplicates every field, including those inherited from SCDrawingAction.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCDrawActionDrawImage : SCDrawingAction(SCAction.DRAWING_DRAW_IMAGE){
    var mTopOffset = 0; //在原始图纸的 offset y方向
    var mDrawingWidth = 0; //图纸当前的宽度
    var mDrawingHeight = 0; //图纸当前的高度
    var mImageWidth = 0; //图片的宽度
    var mImageHeight = 0; //图片的高度
    var mNameTagHeight = 0; //标签的高度
    var mHomeworkID:Long = 0; //作业id
    var mCreatorUserID:Long = 0; //创建图纸的用户id
    var mSenderUserID:Long = 0; //发送图纸的用户id
    var mImageLayerIndex = 0;
    var mImageCode = 0;
    var mRadian= 0; // 弧度
    var mTopLeftX = 0; //左上角坐标
    var mTopLeftY = 0; //左上角坐标
    var mDrawPathID:Long = 0; //路径id
    var mImageUrlPath:String = "imageUrl"; //图片url地址
    var mIsLocalFile = false;
    var mNeedScrollPage = true;
    var mTitleText: String = ""

    companion object{
        /**
         * Returns null instead of throwing when the line is too short or has non-numeric fields,
         * so the later toInt/toLong calls only run on checked text.
         */
        fun drawImageFromString(actionString: String): SCDrawActionDrawImage? {
            val componentSet = actionString.split(",")
            val count = componentSet.size
            // The line needs at least 19 parts, because the numeric block is checked from index 2
            // up to 17 and the URL comes after it.
            if (count < 17+2) {
                return null
            }
            // A non-null result names the offending component, which is logged before the line is
            // rejected.
            val result = SCAction.indexOfFirstNonNumeric(componentSet, 2, 17)
            if (result != null) {
                Logger.d("LiveBroadcast: $result of $actionString is non numeric")
                return null
            }
            val drawActionDrawImage = SCDrawActionDrawImage()
            drawActionDrawImage.mMaterialID = componentSet[2].toLong()
            drawActionDrawImage.mPageNum = componentSet[3].toInt()
            drawActionDrawImage.mTopOffset = componentSet[4].toInt()
            drawActionDrawImage.mDrawingWidth = componentSet[5].toInt()
            drawActionDrawImage.mDrawingHeight = componentSet[6].toInt()
            drawActionDrawImage.mImageWidth = componentSet[7].toInt()
            drawActionDrawImage.mImageHeight = componentSet[8].toInt()
            drawActionDrawImage.mNameTagHeight = componentSet[9].toInt()
            // Positions 0, 1, 10, 12 and 15 onward are not read here. Homework id, sender, radian,
            // top-left and path id keep their defaults, and the position where toString writes the
            // drawing index is not read either. The indices match the slots toString writes for
            // the same fields.
            drawActionDrawImage.mCreatorUserID = componentSet[11].toLong()
            drawActionDrawImage.mImageLayerIndex = componentSet[13].toInt()
            drawActionDrawImage.mImageCode = componentSet[14].toInt()
            // The URL is always taken from the last part, whatever the count. A 19-part line uses
            // index 18, and a 20-part line uses index 19.
            drawActionDrawImage.mImageUrlPath = componentSet[count-1]
            return drawActionDrawImage
        }
    }

    /**
     * Copies every own field and then the inherited ones, so fields added to either class must be
     * added here as well.
     */
    fun copy(): SCDrawActionDrawImage {
        val action = SCDrawActionDrawImage()
        action.mTopOffset = mTopOffset
        action.mDrawingWidth = mDrawingWidth
        action.mDrawingHeight = mDrawingHeight
        action.mImageWidth = mImageWidth
        action.mImageHeight = mImageHeight
        action.mNameTagHeight = mNameTagHeight
        action.mHomeworkID = mHomeworkID
        action.mCreatorUserID = mCreatorUserID
        action.mSenderUserID = mSenderUserID
        action.mImageLayerIndex = mImageLayerIndex
        action.mImageCode = mImageCode
        action.mRadian = mRadian
        action.mTopLeftX = mTopLeftX
        action.mTopLeftY = mTopLeftY
        action.mDrawPathID = mDrawPathID
        action.mImageUrlPath = mImageUrlPath
        action.mIsLocalFile = mIsLocalFile
        action.mNeedScrollPage = mNeedScrollPage
        action.mTitleText = mTitleText

        action.mDrawingIndex = mDrawingIndex
        action.mOriginatorUserID = mOriginatorUserID
        action.mMaterialID = mMaterialID
        action.mPageNum = mPageNum
        action.mSendData = mSendData
        action.mTimeStampReceiving = mTimeStampReceiving

        return action
    }

    override fun toString(): String {
        // The URL is written last and the creator id is written at slot 11, which are the
        // positions drawImageFromString reads them back from.
        return "[${mDrawingIndex},${mActionType},${mMaterialID},${mPageNum},${mTopOffset},${mDrawingWidth},${mDrawingHeight},${mImageWidth},${mImageHeight},${mNameTagHeight},${mHomeworkID},${mCreatorUserID},${mSenderUserID},${mImageLayerIndex},${mImageCode},${mRadian},${mTopLeftX},${mTopLeftY},${mDrawPathID},${mImageUrlPath}]"
    }
}
