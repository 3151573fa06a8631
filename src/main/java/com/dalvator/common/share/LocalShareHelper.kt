/*
 * Builds a WeChat share request from a ShareInfo and sends it through a WeChat API object that is
 * made and registered anew for each call. shareToWeChat picks the media object by the info's type,
 * adds the title, the summary and, for bitmaps, a thumbnail, and addresses a chat or the moments.
 */
package com.dalvator.common.share

import android.content.Context
import android.graphics.Bitmap
import com.dalvator.common.CommonConfig
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

/**
 * Sharing straight through the WeChat SDK, with the app id from CommonConfig.
 */
object LocalShareHelper {

    enum class LocalSharePlatform {
        WEIXIN,
        QQ
    }

    private const val THUMB_SIDE = 150

    /**
     * Made from the application context, so no activity is held; registerApp runs on every call
     * before the object is used.
     */
    private fun api(context: Context): IWXAPI =
        WXAPIFactory.createWXAPI(context.applicationContext, CommonConfig.weChatAppId, true).apply {
            registerApp(CommonConfig.weChatAppId)
        }

    fun isWXAppInstalled(context: Context): Boolean = api(context).isWXAppInstalled

    /**
     * Sends the share to a WeChat chat, or to the moments when toMoments; false when WeChat did
     * not take it.
     */
    fun shareToWeChat(context: Context, info: ShareInfo, toMoments: Boolean): Boolean {
        val message = WXMediaMessage()
        when (info.type) {
            ShareInfo.SHARE_TYPE_IMAGE_BITMAP -> {
                // A bitmap share with no bitmap fails at once with false, before anything is sent.
                val bitmap = info.bitmap ?: return false
                message.mediaObject = WXImageObject(bitmap)
                message.thumbData = thumbOf(bitmap)
            }
            ShareInfo.SHARE_TYPE_IMAGE_URL -> message.mediaObject = WXImageObject().apply { imagePath = info.imgUrl }
            ShareInfo.SHARE_TYPE_VIDEO -> message.mediaObject = WXVideoObject().apply { videoUrl = info.url }
            ShareInfo.SHARE_TYPE_FILE -> message.mediaObject = WXFileObject(info.file)
            ShareInfo.SHARE_TYPE_URL -> message.mediaObject = WXWebpageObject(info.file)
            else -> message.mediaObject = WXWebpageObject(info.url)
        }
        message.title = info.title
        message.description = info.summary
        val request = SendMessageToWX.Req().apply {
            // The time makes the transaction tag differ between requests sent in different
            // milliseconds.
            transaction = "share" + System.currentTimeMillis()
            this.message = message
            scene = if (toMoments) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }
        return api(context).sendReq(request)
    }

    private fun thumbOf(bitmap: Bitmap): ByteArray {
        // Width fixed at 150 px, height keeping the aspect ratio: 600 x 400 gives 150 x 100; maxOf
        // keeps a zero width from dividing by zero.
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIDE, THUMB_SIDE * bitmap.height / maxOf(bitmap.width, 1), true)
        return ByteArrayOutputStream().use {
            // JPEG at quality 85; the bytes become the message's thumbData.
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, it)
            it.toByteArray()
        }
    }
}
