/*
 * Activity for stepping through a list of images passed in the intent, marking each one up with
 * doodle, mosaic, text or clip tools, and handing back local paths of edited copies. Each page
 * change resets the edit flag, updates the page counter and loads the bitmap. The source is the
 * edited local file if one exists, else the cached download, else a fresh download. On done, the
 * current page is saved, then the whole list is published through ObservableManager under
 * "key_on_done_edit_img" and the activity finishes. mHasOtherEdit covers text and clip edits,
 * which the doodle check alone does not see.
 */
package com.dalvator.teacher.modules.homeworknew

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.toBitmap
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homeworknew.bean.SHomeworkImgIntentBean
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.utils.FileUtils
import java.io.File
import me.kareluo.imaging.core.IMGMode
import me.kareluo.imaging.core.IMGText
import me.kareluo.imaging.view.IMGView

class ImageEditActivity : BaseImageEditActivity() {

    //数据
    private var mArrayOfImgData = arrayListOf<SHomeworkImgIntentBean>()

    //当前页是否有文字或裁剪编辑
    private var mHasOtherEdit = false

    companion object {
        const val KEY_HOMEWORK_ID ="Key_homework_id"
        const val KEY_USER_ID ="key_user_id"
        const val ALL_IMG_URL ="all_img_url"
    }


    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Replaces the default empty list, so every page lookup below indexes into the beans
        // passed under ALL_IMG_URL.
        mArrayOfImgData = intent.getParcelableArrayListExtra(ALL_IMG_URL)
    }


    /**
     * With 3 images, page -1 toasts the first-page message and page 3 toasts the last-page
     * message; only 0 to 2 return true. An empty list returns false with no toast.
     */
    override fun checkPage(page: Int): Boolean {
        if (mArrayOfImgData.isEmpty()){
            return false
        }
        if (page < 0) {
            toast("已经是第一页了")
            return false
        } else if (page > mArrayOfImgData.size - 1) {
            toast("已经是最后一页了")
            return false
        }
        return true
    }


    /**
     * With 3 images only page 2 is last. An empty list returns false instead of comparing against
     * -1.
     */
    override fun isLastPage(page: Int): Boolean {
        if (mArrayOfImgData.isEmpty()){
            return false
        }
        return page == mArrayOfImgData.size  - 1
    }


    override fun changeBitmap(position: Int) {
        // The flag describes only the page on screen, so it is cleared before a new page loads.
        mHasOtherEdit = false
        findViewById<TextView>(R.id.pageTV).beVisible()
        // Positions are zero-based but shown one-based, so position 0 of 3 reads "1/3".
        findViewById<TextView>(R.id.pageTV).text = "${position + 1}/${mArrayOfImgData.size}"
        val editLocalUrl = mArrayOfImgData[position].mEditLocalUrl
        // An edited copy takes priority over the original URL. If the path is set but its file is
        // gone, no bitmap is set for this page.
        if (!editLocalUrl.isNullOrEmpty()) {
            //显示本地
            if (File(editLocalUrl).exists()) {
                val bitmap = File(editLocalUrl).toBitmap()
                Logger.d("bitmap 是否为空 bitmap=${bitmap == null} width=${bitmap?.width}")
                setViewBitmap(bitmap)
            }
        } else {
            //显示网络
            val imageFilePath = CResourceManager.getImageFilePath(mArrayOfImgData[position].imgUrl)
            if (!imageFilePath.isNullOrEmpty() && File(imageFilePath).exists()) {
                val bitmap = File(imageFilePath).toBitmap()
                Logger.d("bitmap 是否为空 bitmap=${bitmap == null} width=${bitmap?.width}")
                setViewBitmap(bitmap)
            } else {
                showProgress()
                CResourceManager.startDownloadByImgUrl(mArrayOfImgData[position].imgUrl, onSuccessListener = { downloadImgUrl ->
                    if (isDestroyed || isFinishing) {
                        return@startDownloadByImgUrl
                    }
                    hideProgress()
                    mArrayOfImgData.forEachIndexed { index, sMatchingDataBean ->
                        if (sMatchingDataBean.imgUrl == downloadImgUrl) {
                            val imageFilePath = CResourceManager.getImageFilePath(downloadImgUrl)
                            if (!imageFilePath.isNullOrEmpty() && File(imageFilePath).exists() && mCurrentPosition == index) {
                                val bitmap = File(imageFilePath).toBitmap()
                                Logger.d("bitmap 是否为空 bitmap=${bitmap == null} width=${bitmap?.width}")
                                setViewBitmap(bitmap)
                            }
                        }
                    }
                }, onErrorListener = {
                    if (isDestroyed || isFinishing) {
                        // The failure path also returns early once the activity is gone, then
                        // hides the progress and asks the user to go back.
                        return@startDownloadByImgUrl
                    }
                    hideProgress()
                    toast("下载失败，请返回重试")
                })
            }
        }
    }

    override fun onModeClick(mode: IMGMode) {
        findViewById<IMGView>(R.id.mImgView).mode = mode
    }

    override fun onUndoClick() {
        val mode = findViewById<IMGView>(R.id.mImgView).mode
        // Undo acts only in doodle and mosaic modes; in any other mode it does nothing.
        if (mode === IMGMode.DOODLE) {
            findViewById<IMGView>(R.id.mImgView).undoDoodle()
        } else if (mode === IMGMode.MOSAIC) {
            findViewById<IMGView>(R.id.mImgView).undoMosaic()
        }
    }

    override fun onCancelClick() {
        finish()
    }

    override fun onText(text: IMGText?) {
        findViewById<IMGView>(R.id.mImgView).addStickerText(text)
        // Text stickers do not make isDoodleEmpty false, so this flag forces the page to be saved.
        mHasOtherEdit = true
    }


    override fun onDoneClick() {
        // Saving runs synchronously first, so the published list already holds this page's
        // mEditLocalUrl.
        saveCurrentBitmap(mCurrentPosition)
        Handler(Looper.getMainLooper()).postDelayed({
            ObservableManager.get().notify("key_on_done_edit_img", mArrayOfImgData)
        }, 300)
        // Both posts use the same 300 ms delay on the main looper, and this one is posted second,
        // so finish runs after the notify.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 300)
    }


    /**
     * Only pages with edits are written out; if saving yields no file, mEditLocalUrl keeps its
     * old value.
     */
    override fun saveCurrentBitmap(position: Int) {
        // Saves when the view has doodles or when a text or clip edit was made; an unedited page
        // keeps pointing at its original image.
        if (!findViewById<IMGView>(R.id.mImgView).isDoodleEmpty || mHasOtherEdit) {
            Logger.d("画图了需要保存到本地")
            val bitmap2Save =
                findViewById<IMGView>(R.id.mImgView).saveBitmap()
            bitmap2Save?.let { bitmap ->
                val file = FileUtils.saveBitmapToLocal(bitmap)
                file?.let { saveFile ->
                    if (saveFile.exists()) {
                        mArrayOfImgData[position].mEditLocalUrl = saveFile.absolutePath
                    }
                }
            }
        } else {
            Logger.d("没有画图不用保存到本地")
        }
    }



    override fun onCancelClipClick() {
        findViewById<IMGView>(R.id.mImgView).cancelClip()
        // Passes 1 if the view is still in clip mode after cancelling, otherwise 0.
        setOpDisplay(if (findViewById<IMGView>(R.id.mImgView).mode === IMGMode.CLIP) 1 else 0)
    }

    override fun onDoneClipClick() {
        findViewById<IMGView>(R.id.mImgView).doClip()
        // Clipping changes the bitmap without adding doodles, so the flag is set to make sure it
        // gets saved.
        mHasOtherEdit = true
        setOpDisplay(if (findViewById<IMGView>(R.id.mImgView).mode === IMGMode.CLIP) 1 else 0)
    }

    override fun onResetClipClick() {
        findViewById<IMGView>(R.id.mImgView).resetClip()
    }

    override fun onRotateClipClick() {
        findViewById<IMGView>(R.id.mImgView).doRotate()
    }

    override fun onColorChanged(checkedColor: Int) {
        findViewById<IMGView>(R.id.mImgView).setPenColor(checkedColor)
    }



}
