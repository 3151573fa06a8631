/*
 * Permission action of fixed type 156, serialised as -1, type, target user and mask URL; a URL
 * under two characters sends default instead.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlStudentPermissionInfo : SCControlAction(156) {
    // 遮罩图片地址，长度不足 2 时发送 default
    var mMaskImageUrl = ""

    override fun toString(): String {
        return if (mMaskImageUrl.length < 2) {
            "[-1,${mActionType},${mTargetUserID},default]"
        } else {
            "[-1,${mActionType},${mTargetUserID},${mMaskImageUrl}]"
        }
    }
}
