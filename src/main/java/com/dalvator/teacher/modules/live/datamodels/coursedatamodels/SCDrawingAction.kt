package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * Specific drawing actions to use during online courses
 */
open class SCDrawingAction(
    actionType:Int
) : SCAction(actionType) {
    var mDrawingIndex: Int = 0; //图纸id
    var mMaterialID: Long = 0; //教材id
    var mOriginatorUserID: Long = 0; //绘画发起者id
    var mPageNum: Int = 0; //教材的图纸.里面有第几页
    var mTimeStampReceiving: Long = 0; //接收时间戳
    var mSendData = true

    /**
     * The base class serializes to an empty string, so subclasses override this to produce their
     * bracketed field list.
     */
    override fun toString(): String {
        return ""
    }

    /**
     * Returning null means the two actions are not merged. Subclasses override this to combine
     * them.
     */
    open fun mergeWith(anotherAction: SCDrawingAction): SCDrawingAction? {
        return null
    }
}
