/*
 * Keeps one child view for each background drawing element of the board, places it in a scaled
 * pixel frame and gives it its image and PPT video data. redrawBackgroundLayout creates the
 * missing children, matched by view tag against the element's mTag, and resizes the existing ones,
 * while resizeBackgroundLayout only resizes. setupBackgroundImage decodes a bitmap either for one
 * given child or for every child that uses the same URL. The child at index 0 serves as the
 * playback layer: it alone receives video data and answers the frame, play-view and playing-state
 * queries.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.RelativeLayout

import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.pptplayer.PPTVideoPlayBean
import com.dalvator.teacher.utils.FileUtils

/**
 * Every lookup walks the children and skips any child that is not an
 * SCDrawBackgroundElementLayout.
 */
class SCDrawBackgroundLayout : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 根据黑板中保存的对象合理布置背景图层的元素
     * @param removeViews [Boolean] 是否先移除所有已有视图
     * @param zoomScale [Float] 画布比例
     * @param dataSource [SCDrawDataSourceInterface] 当前白板中的元素数据源
     * @param visibleSize [Size] 画布可见大小
     */
    fun redrawBackgroundLayout(removeViews: Boolean, zoomScale: Float, dataSource: SCDrawDataSourceInterface, visibleSize: Size) {
        // Marks the snapshot as stale before any child changes, even when the element list turns
        // out to be empty.
        mIsNeedRefreshSnap = true
        if (removeViews) {
            // With removeViews true, no element finds a child below, so every child is rebuilt and
            // its image loaded again; with false, existing children keep their bitmaps and are
            // only moved.
            removeAllViews()
        }
        val images = dataSource.reservoirBackgroundElements() // 这一轮，设备可以展示的图片

        for (image in images) {
            val imageElement = getElementViewForID(image.mTag)
            if (imageElement == null) { // 既往不曾存在于屏幕上
                val roomFrame = Rect()

                // Maps element units to pixels of the visible width, falling back to the element's
                // own width when mVisibleWidth is 0. Example: visible width 1080 and mVisibleWidth
                // 720 give 1.5; with zoomScale 2, mTopLeftX 100 and mWidth 400 this gives left 300
                // and right (150 + 600) * 2 = 1500.
                var stretchRate = visibleSize.getWidth()
                        .toFloat() / if (image.mVisibleWidth.toDouble() == 0.0) image.mWidth.toFloat() else image.mVisibleWidth.toFloat()

                // Each edge is truncated toward zero by toInt after scaling.
                roomFrame.left = (image.mTopLeftX.toFloat() * stretchRate * zoomScale).toInt()
                roomFrame.top = (image.mTopLeftY.toFloat() * stretchRate * zoomScale).toInt()
                roomFrame.right = ((image.mTopLeftX.toFloat() * stretchRate + image.mWidth.toFloat() * stretchRate) * zoomScale).toInt()
                roomFrame.bottom = ((image.mTopLeftY.toFloat() * stretchRate + image.mHeight.toFloat() * stretchRate) * zoomScale).toInt()

                val backgroundElementLayout = SCDrawBackgroundElementLayout(context)
                // The name tag height is scaled by the same stretchRate and zoomScale as the
                // frame.
                backgroundElementLayout.initWithUserNameAndUrl(
                        image.mTitleText,
                        image.mFileUrl,
                        image.mPPTPlayPair,
                        roomFrame,
                        (image.mNameTagHeight * stretchRate * zoomScale).toInt())
                // The tag lets getElementViewForID find this child on later passes. The child is
                // appended, so the first element added to an empty layout becomes child 0, the
                // video layer.
                backgroundElementLayout.tag = image.mTag
                this@SCDrawBackgroundLayout.addView(backgroundElementLayout)

                backgroundElementLayout.apply {
                    // Nothing is loaded while the child's mUrlString is null.
                    mUrlString?.let {
                        // 类型为3的元素直接按本地文件加载
                        if (image.mElementType == 3) {
                            // Type 3 elements skip retrieveImageFileAt, and their URL is decoded
                            // directly as a local path.
                            setupBackgroundImage(mUrlString!!, mPPTVideoPair, backgroundElementLayout, true)
                            return@let
                        }
                        // Other types load only when the data source reports the file as
                        // retrieved. Otherwise the child stays without a bitmap until a later
                        // setupBackgroundImage call with this URL and no target fills it.
                        if (dataSource.retrieveImageFileAt(mUrlString!!)) {
                            setupBackgroundImage(mUrlString!!, mPPTVideoPair, backgroundElementLayout)
                        }
                    }
                }
            } else { // 既往存在于屏幕上
                // An existing child gets the same frame maths but only resizeViews: its title, URL
                // and bitmap are left as they are.
                val stretchRate = visibleSize.getWidth()
                        .toFloat() / if (image.mVisibleWidth.toDouble() == 0.0) image.mWidth.toFloat() else image.mVisibleWidth.toFloat()

                val roomFrame = Rect()
                roomFrame.left = (image.mTopLeftX.toFloat() * stretchRate * zoomScale).toInt()
                roomFrame.top = (image.mTopLeftY.toFloat() * stretchRate * zoomScale).toInt()
                roomFrame.right = ((image.mTopLeftX.toFloat() * stretchRate + image.mWidth.toFloat() * stretchRate) * zoomScale).toInt()
                roomFrame.bottom = ((image.mTopLeftY.toFloat() * stretchRate + image.mHeight.toFloat() * stretchRate) * zoomScale).toInt()

                imageElement.resizeViews(
                        roomFrame,
                        (image.mNameTagHeight * stretchRate * zoomScale).toInt())
            }
        }
    }

    /**
     * 根据黑板放大或者缩小改变所有的显示元素
     * @param removeViews [Boolean]  表示屏幕尺寸是否变动
     * @param zoomScale [Float] 画布比例
     * @param dataSource [SCDrawDataSourceInterface]   黑板数据源
     * @param visibleSize  画布大小
     */
    fun resizeBackgroundLayout(removeViews: Boolean, zoomScale: Float, dataSource: SCDrawDataSourceInterface, visibleSize: Size) {
        // Unlike redraw, this ignores removeViews, never creates children and leaves
        // mIsNeedRefreshSnap untouched; elements without a child are skipped.
        val images = dataSource.reservoirBackgroundElements() // 这一轮，设备可以展示的图片

        for (image in images) {
            val imageElement = getElementViewForID(image.mTag)

            val stretchRate = visibleSize.getWidth()
                    .toFloat() / if (image.mVisibleWidth.toDouble() == 0.0) image.mWidth.toFloat() else image.mVisibleWidth.toFloat()

            if ((imageElement != null)) { // 既往存在于屏幕上
                imageElement.resizeViews(
                        Rect(
                                (image.mTopLeftX.toFloat() * stretchRate * zoomScale).toInt(),
                                (image.mTopLeftY.toFloat() * stretchRate * zoomScale).toInt(),
                                ((image.mTopLeftX.toFloat() * stretchRate + image.mWidth.toFloat() * stretchRate) * zoomScale).toInt(),
                                ((image.mTopLeftY.toFloat() * stretchRate + image.mHeight.toFloat() * stretchRate) * zoomScale).toInt()),
                        (image.mNameTagHeight * stretchRate * zoomScale).toInt())
            }
        }
    }

    /**
     * Set to true on every redrawBackgroundLayout call; nothing in this class sets it back to
     * false.
     */
    var mIsNeedRefreshSnap: Boolean = true //是否需要重新获取快照


    /**
     * 设置图片数据
     * @param fileUrl [String] 文件地址（素材需要传解析后的地址）
     * @param pptPair [PPTVideoPlayBean?] 媒体播放消息
     * @param targetView [SCDrawBackgroundElementLayout?] 目标背景元素
     * @param isLocalFile [Boolean] 地址是否为本地地址
     * */
    fun setupBackgroundImage(
            fileUrl: String,
            pptPair: PPTVideoPlayBean? = null,
            targetView: SCDrawBackgroundElementLayout? = null,
            isLocalFile: Boolean = false) {

        val targetViews: MutableList<SCDrawBackgroundElementLayout> = mutableListOf()
        targetView?.let {
            targetViews.add(it)
        }

        // URL matching is case-sensitive, and a child whose mUrlString is null never matches.
        if (targetViews.size == 0) { // 未指定目标视图时，查找所有使用该地址的背景元素
            for (i in 0 until childCount) {
                val view = getChildAt(i)
                if (view is SCDrawBackgroundElementLayout) {
                    if (fileUrl.equals(view.mUrlString, false)) {
                        targetViews.add(view)
                    }
                }
            }
        }

        for (view in targetViews) {
            //如果是本地的则直接拿这个来当背景
            if (isLocalFile) {
                // A local path is decoded as given, without going through FileUtils.
                val bitmap = BitmapFactory.decodeFile(fileUrl)
                val element = view.apply {
                    setImageBitmap(bitmap)
                }
                setPPTVideo(element, pptPair)
                continue
            }

            // A remote URL is mapped to its saved resource file. When that file is missing, the
            // view is silently left alone; when it cannot be decoded, only a debug log is written.
            val saveFile = FileUtils.getResourceFileFromUrl(fileUrl)
            if (saveFile.exists()) {
                val bitmap = BitmapFactory.decodeFile(saveFile.absolutePath)
                if (bitmap == null) {
                    Logger.d("LiveBroadcast: fileUrl=$fileUrl}")
                } else {
                    val element = view.apply {
                        setImageBitmap(bitmap)
                    }
                    setPPTVideo(element, pptPair)
                }
            }
        }

        targetViews.clear()
    }

    //设置视频元素到当前背景图片视图上
    private fun setPPTVideo(viewInFocus: SCDrawBackgroundElementLayout, pptPlayBean: PPTVideoPlayBean?) {
        //仅当目标视图为第0层背景图层时
        if (childCount > 0 && getChildAt(0) == viewInFocus) {
            // Video data is applied only when the element is child 0; the pptPair given for any
            // other child is dropped.
            viewInFocus.setPPTVideo(pptPlayBean)
        }
    }

    /**
     * 图片下载失败
     * @param fileUrl [String] 图片url
     * @param dataSource [SCDrawDataSourceInterface] 背景图片元素数据源
     * */
    fun binaryDownloadFailed(fileUrl: String, dataSource: SCDrawDataSourceInterface) {
        // using file path to represent which file is failed.
        for (i in 0 until childCount) {
            // At most one notification is raised per call, shown for 3000 ms, and only if some
            // child uses the failed URL; the break keeps several matching children from repeating
            // it.
            val view = getChildAt(i)
            if (view is SCDrawBackgroundElementLayout) {
                if (fileUrl.equals(view.mUrlString, false)) {
                    dataSource.notificationFromDrawing("由于网络问题,当前讲义页面没有下载成功。建议退出课堂重试一下", SCNotificationType.SCNOTIFY_ERROR, 3 * 1000)
                    break
                }
            }
        }
    }

    /**
     * 获取背景元素视图
     * @param index [Long]背景元素视图tag
     * @return SCDrawBackgroundElementLayout? 背景元素视图
     */
    private fun getElementViewForID(index: Long): SCDrawBackgroundElementLayout? {
        // A linear scan that returns the first child whose tag equals the given id, or null when
        // none matches.
        for (i in 0 until childCount) {
            val imageViewElementLayout = getChildAt(i)
            if (imageViewElementLayout is SCDrawBackgroundElementLayout) {
                if (imageViewElementLayout.tag == index) {
                    return imageViewElementLayout
                }
            }
        }
        return null
    }

    /**
     * 获取播放视频帧
     * @return [Pair]   视频帧图片及其区域（纵向位置相对于屏幕）
     * */
    fun getVideoFrame(): Pair<Bitmap, Rect>? {
        if (childCount > 0) {

            val bgLayout = getChildAt(0)
            if (bgLayout is SCDrawBackgroundElementLayout) {
                val location = IntArray(2)
                // location[1] is the child's top y on screen. A frame is taken only if the child
                // overlaps 0..mScreenHeight: with height 800, a top of -500 passes (500 < 800),
                // while -900 fails.
                bgLayout.getLocationOnScreen(location)
                //展示在屏幕内才需要获取
                if (-location[1] < bgLayout.height && location[1] < mScreenHeight) {
                    val image = bgLayout.snapshotVideoFrameImage()

                    image?.let {
                        // The rectangle starts at x 0 and spans the bitmap's size from the child's
                        // screen y; the child's horizontal position is not used.
                        return Pair(it, Rect(0, location[1], it.width, location[1] + it.height))
                    }
                }
            }
        }
        return null
    }

    /**
     * 获取播放视图
     * @return [View]   播放视图
     * */
    fun getPPTPlayView(): View? {
        // Returns child 0 only if it is a background element, and null for an empty layout.
        if (childCount > 0) {
            val bgLayout = getChildAt(0)
            if (bgLayout is SCDrawBackgroundElementLayout) {
                return bgLayout
            }
        }
        return null
    }

    /**
     * 判断是否有可播放视频
     * @return [Boolean]   播放视图是否有可播放视频
     * */
    fun isPPTVideoShow(): Boolean {
        // Returns false when there are no children or when child 0 has another type.
        if (childCount > 0) {
            val bgLayout = getChildAt(0)
            if (bgLayout is SCDrawBackgroundElementLayout) {
                return bgLayout.isPPTVideoShowing
            }
        }
        return false
    }

    /**
     * 判断是否可播放视频当前是否播放
     * @return [Boolean]   播放视图是否有视频正在播放
     * */
    fun isPPTVideoShowAndPlaying(): Boolean {
        // Same child-0 rule as isPPTVideoShow, but asks whether the video is also playing.
        if (childCount > 0) {
            val bgLayout = getChildAt(0)
            if (bgLayout is SCDrawBackgroundElementLayout) {
                return bgLayout.isPPTVideoShowAndPlaying
            }
        }
        return false
    }

    /**
     * Read once when the view is constructed, from the application context, and not updated
     * afterwards.
     */
    private val mScreenHeight: Int = DisplayUtils.getScreenHeightPixels(DalvaTorApplication.appContext)
}
