/*
 * Pairs a count with a list of invite images that may be null.
 */
package com.dalvator.teacher.modules.mine.bean

data class InviteImageData(
        /**管理员上传的二维码类型数量 */
        val count: Int,
        /**邀请图片数组 */
        val invite_images: List<InviteImageBean>?
)
