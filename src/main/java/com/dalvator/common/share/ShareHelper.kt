/*
 * Routes a ShareInfo to WeChat or QQ. The WeChat targets go through LocalShareHelper after an
 * install check, and QQ gets an ACTION_SEND intent aimed at its package. The two dialog entry
 * points show the same three-item picker and hand the choice to share; the view variant first
 * turns the view into a bitmap ShareInfo. Sign-in and sign-off only pass the user to the
 * analytics.
 */
package com.dalvator.common.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.dalvator.common.extensions.toBitmap
import com.dalvator.common.extensions.toast
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.io.FileOutputStream

/**
 * Shares links, images and files to WeChat (through its SDK) and QQ (through the system share
 * sheet aimed at QQ), and tells the analytics who is signed in.
 */
object ShareHelper {

    private const val QQ_PACKAGE = "com.tencent.mobileqq"

    fun isInstallWeiXin(context: Context): Boolean = LocalShareHelper.isWXAppInstalled(context)

    fun onProfileSignIn(userId: String?) {
        // A null user id is sent as an empty string.
        MobclickAgent.onProfileSignIn(userId ?: "")
    }

    fun onProfileSignOff() {
        MobclickAgent.onProfileSignOff()
    }

    fun share(activity: Activity, shareInfo: ShareInfo, media: MINE_SHARE_MEDIA) {
        when (media) {
            MINE_SHARE_MEDIA.WEIXIN, MINE_SHARE_MEDIA.WEIXIN_CIRCLE -> {
                // Without WeChat, a toast asks the user to install it and nothing is sent.
                if (!isInstallWeiXin(activity)) {
                    activity.toast("请先安装微信")
                    return
                }
                LocalShareHelper.shareToWeChat(activity, shareInfo, media == MINE_SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            MINE_SHARE_MEDIA.QQ -> shareToQQ(activity, shareInfo)
        }
    }

    /**
     * Lets the user pick where the link goes, then shares it.
     */
    fun showShareDialogWithShareWeb(activity: Activity, shareInfo: ShareInfo) {
        showTargets(activity, shareInfo.showTitle) { share(activity, shareInfo, it) }
    }

    /**
     * Shares a picture of the view, drawn at its laid-out size.
     */
    fun showShareDialogWithShareView(activity: Activity, shareView: View) {
        // A view not yet laid out is drawn at the window's size instead; if that is zero too,
        // nothing is shown.
        val width = if (shareView.width > 0) shareView.width else activity.window.decorView.width
        val height = if (shareView.height > 0) shareView.height else activity.window.decorView.height
        if (width <= 0 || height <= 0) return
        val info = ShareInfo.newImgShareInfo(shareView.toBitmap(width, height))
        showTargets(activity, null) { share(activity, info, it) }
    }

    private fun showTargets(activity: Activity, title: String?, onPick: (MINE_SHARE_MEDIA) -> Unit) {
        // Labels and targets share an index, so the two arrays must stay in the same order.
        val targets = arrayOf(MINE_SHARE_MEDIA.WEIXIN, MINE_SHARE_MEDIA.WEIXIN_CIRCLE, MINE_SHARE_MEDIA.QQ)
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(arrayOf("微信", "朋友圈", "QQ")) { _, which -> onPick(targets[which]) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun shareToQQ(activity: Activity, info: ShareInfo) {
        val intent = Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
        val bitmap = info.bitmap
        val filePath = if (info.type == ShareInfo.SHARE_TYPE_FILE) info.file else null
        // A bitmap wins over a file, and text is the fallback: the title and the first non-null of
        // url, imgUrl and file, on separate lines.
        when {
            bitmap != null -> {
                // Each share writes a new timestamped JPEG under the cache's share folder.
                val file = File(activity.cacheDir, "share/share_${System.currentTimeMillis()}.jpg")
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, fileUri(activity, file))
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            filePath != null -> {
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_STREAM, fileUri(activity, File(filePath)))
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            else -> {
                intent.type = "text/plain"
                val link = info.url ?: info.imgUrl ?: info.file
                intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(info.title, link).joinToString("\n"))
            }
        }
        // When QQ isn't installed, no activity matches the package, and a toast says so.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            activity.toast("请先安装QQ")
        }
    }

    /**
     * The authority is the package name plus .fileprovider; getUriForFile throws
     * IllegalArgumentException for a file outside the provider's declared paths.
     */
    private fun fileUri(context: Context, file: File) =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
}
