/*
 * Manages a RelativeLayout of temporary overlays drawn above a drawing surface: handle images
 * around a selected shape, a color-fill panel, a pointer/eraser/highlighter cursor, a zoom
 * percentage label, a blackboard view and a video card. Every child is identified by an Int tag
 * and found by a linear search in supplementViewWithTag. Methods create a child the first time it
 * is needed and, on later calls, only replace its LayoutParams margins to move it. mVisibleSize is
 * the shared reference size for cursor sizing, label placement and video scaling. The video-card
 * snapshot checks all read and overwrite mVideoCarLastRect, so the order in which they are called
 * changes their answers.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.onGlobalLayout
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.shapes.SCVertex
import com.dalvator.teacher.modules.live.videocard.SCVideoCardPlayContainer

class SCDrawTemporalLayout : RelativeLayout {

    /**
     * Id of the drawable currently shown by the pointer view, so an unchanged cursor is not given
     * its drawable again. It is reset to 0 when the pointer view is created and in
     * initWithVisibleSize.
     */
    private var mPointerDrawableID: Int = 0
    /**
     * Reference size used for cursor lengths, the percentage label and the video card. It is the
     * divisor in adjustVisibleSize, where a zero width or height gives an infinite or NaN float
     * ratio rather than an exception.
     */
    var mVisibleSize: Size =
        Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)
    /**
     * Set to true by changeShapeSupplementViews and showEraserOrPointer whenever overlays change.
     * Nothing in this class sets it back to false.
     */
    var mIsNeedRefreshSnap = true

    /**
     * Only LIVE turns on the clamping of the fill-color panel to this layout's bounds.
     */
    private var mLayoutDrawType: SCLayoutDrawType = SCLayoutDrawType.LIVE


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)


    /**
     * Replaces the reference size without rescaling the video card, unlike adjustVisibleSize.
     * Resetting the cached id makes the next cursor call apply its drawable, unless that call
     * computes id 0.
     */
    fun initWithVisibleSize(visibleSize: Size) {
        mVisibleSize = visibleSize

        mPointerDrawableID = 0
    }
    fun setLayoutDrawType(layoutDrawType:SCLayoutDrawType){
        this.mLayoutDrawType = layoutDrawType
    }

    /**
     * Ratios are new size over stored size, for example stored 1000x600 and new 1500x900 give 1.5
     * and 1.5. They are passed together with the new absolute size, so the ratios must be taken
     * before mVisibleSize is overwritten below.
     */
    fun adjustVisibleSize(visibleSize: Size) {
        var widthScaled = visibleSize.width.toFloat() / mVisibleSize.width
        var heightScaled = visibleSize.height.toFloat() / mVisibleSize.height

        getVideoCard()?.run {
            adjustVideoPlayerSizeWithScaled(
                widthScaled,
                heightScaled,
                visibleSize.width,
                visibleSize.height
            )
        }

        // Stored last, so the next call's ratios are measured against this size.
        mVisibleSize = visibleSize
    }

    /**
     * With removeViews set, removes all shape overlays; otherwise creates or repositions them.
     * Vertex views are tagged with their index in arrayOfVertices, and the other overlays use
     * fixed tags 101–105. A view whose flag is false in a later call is not removed here; only a
     * call with removeViews clears it.
     */
    fun changeShapeSupplementViews(
        arrayOfVertices: ArrayList<SCVertex>,
        boundingRect: Rect,
        rotationImageCenter: SCPointWF,
        rotationImageCenterBeforeMove: SCPointWF,
        showRotationImages: Boolean,
        showExpansionImage: Boolean,
        showCuttingButtons: Boolean,
        removeViews: Boolean,
        fillColorLayout: SCShapeFillColorLayout? = null
    ) {
        // Marks the snapshot stale on both branches, including plain removal.
        mIsNeedRefreshSnap = true
        if (removeViews) {
            removeShapeViewsFromTemporalLayout()
        } else {
            // The index advances for hidden vertices too, so a vertex's tag always equals its list
            // position. A hidden vertex keeps any view added earlier.
            var vertexIndex = 0
            for (vertex in arrayOfVertices) {
                if (vertex.mShowImage) {
                    var vertexImageView =
                        supplementViewWithTag(vertexIndex) as? ImageView
                    if (vertexImageView == null) {
                        vertexImageView = ImageView(DalvaTorApplication.appContext)
                        vertexImageView.setImageDrawable(
                            DalvaTorApplication.appContext.resources.getDrawable(
                                R.drawable.live_class_shape_circle_vertex,
                                null
                            )
                        )
                        vertexImageView.tag = vertexIndex
                        addView(vertexImageView)
                    }

                    // The 20 x 20.4 dp dot is centered on the vertex by subtracting half its size.
                    // For example, point (300, 200) with a 40x41 px view gives margins 280 and
                    // 180, because 41 / 2 is 20.
                    val vertexImageWidth =
                        DisplayUtils.dp2px(context, 20.toFloat())
                    val vertexImageHeight =
                        DisplayUtils.dp2px(context, 20.4.toFloat())
                    val vertexImageParams = LayoutParams(vertexImageWidth, vertexImageHeight)
                    vertexImageParams.leftMargin = vertex.mCurrPoint.x.toInt() - vertexImageWidth / 2
                    vertexImageParams.topMargin = vertex.mCurrPoint.y.toInt() - vertexImageHeight / 2
                    vertexImageView.layoutParams = vertexImageParams
                }
                vertexIndex++
            }

            if (showRotationImages) {
                // The 159x29 dp base is centered on rotationImageCenterBeforeMove, while the
                // rotation handle below is placed from rotationImageCenter.
                var baseImageView = supplementViewWithTag(101)
                if (baseImageView == null) {
                    baseImageView = ImageView(DalvaTorApplication.appContext)
                    baseImageView.setImageDrawable(DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_shape_rotation_base,
                        null
                    ))
                    baseImageView.tag = 101
                addView(baseImageView)
                }
                val baseImageViewWidth = DisplayUtils.dp2px(context, 159.toFloat())
                val baseImageViewHeight = DisplayUtils.dp2px(context, 29.toFloat())
                val baseImageViewParams =
                    LayoutParams(baseImageViewWidth, baseImageViewHeight)
                baseImageViewParams.leftMargin =
                    rotationImageCenterBeforeMove.x.toInt() - baseImageViewWidth / 2
                baseImageViewParams.topMargin =
                    rotationImageCenterBeforeMove.y.toInt() - baseImageViewHeight / 2
                baseImageView.layoutParams = baseImageViewParams



                var rotationImageView = supplementViewWithTag(102)
                if (rotationImageView == null) {
                    rotationImageView = ImageView(DalvaTorApplication.appContext)
                    rotationImageView.setImageDrawable(DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_shape_rotation,
                        null
                    ))
                    rotationImageView.tag = 102
                    addView(rotationImageView)
                }
                // The handle is centered horizontally, but its top margin subtracts the full
                // height, so its bottom edge lies on the center's y. For example, center (500,
                // 300) with a height of 40 gives top 260.
                val rotationImageViewParams = LayoutParams(SCDrawingDefines.rotationImageWidth,
                    SCDrawingDefines.rotationImageHeight)
                rotationImageViewParams.leftMargin =
                    rotationImageCenter.x.toInt() - SCDrawingDefines.rotationImageWidth / 2
                rotationImageViewParams.topMargin =
                    rotationImageCenter.y.toInt() - SCDrawingDefines.rotationImageHeight
                rotationImageView.layoutParams = rotationImageViewParams
            }

            //颜色框
            if (fillColorLayout != null) {
                // mWidth is the panel's cached width; 0 or less means it has not been measured
                // yet. The panel's top is set to the bounding rect's bottom.
                var mColorLayoutWidth = fillColorLayout!!.mWidth
                var boundingRectX = boundingRect.bottom
                // top is this layout's own top position; it is added only when positive.
                if (top > 0) {
                    boundingRectX += top
                }
                fillColorLayout.setMarginTop(boundingRectX)
                var mMarginLeft = boundingRect.left
                // A negative bounding-rect left is clamped to 0. This value is used as is whenever
                // the panel is no wider than the rect.
                if (mMarginLeft <= 0) {
                    mMarginLeft = 0
                }


                // A panel wider than the rect is centered over it: left - (panelWidth - rectWidth)
                // / 2. For example, rect left 100 and width 200 with a 400 px panel give 0. In
                // LIVE mode the result is clamped into [0, containerWidth - panelWidth]. For
                // example, container 1000, rect left 800 and width 100, panel 400 give 650, and
                // 650 + 400 > 1000 clamps it to 600.
                val adjustFillColorLayoutMargin : () -> Unit = {
                    val width = boundingRect.width()
                    if (mColorLayoutWidth > 0 && mColorLayoutWidth > width) {
                        mMarginLeft = boundingRect.left - (mColorLayoutWidth - width) / 2
                        //直播时做位置处理
                        if (mLayoutDrawType == SCLayoutDrawType.LIVE) {

                            if (mMarginLeft < 0) {
                                mMarginLeft = 0
                            }

                            // Inside the lambda, this is the layout itself. A width of 0 before
                            // the first layout skips the right-edge clamp.
                            val containerWidth = this.width
                            if (containerWidth > 0 && mColorLayoutWidth > 0 && (mMarginLeft + mColorLayoutWidth) > containerWidth) {
                                mMarginLeft = containerWidth - mColorLayoutWidth
                            }
                        }
                    }

                    fillColorLayout!!.setMarginLeft(mMarginLeft)
                }

                // With no known width, the margin is computed only after layout through the
                // onGlobalLayout extension. The measured width is written back to mWidth, so later
                // calls apply the margin at once.
                if (mColorLayoutWidth <= 0) {
                    fillColorLayout!!.onGlobalLayout {
                        mColorLayoutWidth = fillColorLayout!!.width
                        fillColorLayout!!.mWidth = mColorLayoutWidth
                        adjustFillColorLayoutMargin.invoke()

                    }
                } else {
                    adjustFillColorLayoutMargin.invoke()
                }
            }

            // The expansion icon uses the rotation image size and puts its bottom-right corner on
            // the bounding rect's bottom-right corner.
            if (showExpansionImage) {
                var expasionImageView = supplementViewWithTag(103)
                if (expasionImageView == null) {
                    expasionImageView = ImageView(DalvaTorApplication.appContext)
                    expasionImageView.setImageDrawable(DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_shape_expand_icon,
                        null
                    ))
                    expasionImageView.tag = 103
                    addView(expasionImageView)
                }
                val expasionImageViewParams = LayoutParams(SCDrawingDefines.rotationImageWidth,
                    SCDrawingDefines.rotationImageHeight)
                expasionImageViewParams.leftMargin =
                    boundingRect.right - SCDrawingDefines.rotationImageWidth
                expasionImageViewParams.topMargin =
                    boundingRect.bottom - SCDrawingDefines.rotationImageHeight
                expasionImageView.layoutParams = expasionImageViewParams
            }

            // Two 73x18 dp buttons sit above the rect. Their top is rect.top - 21 dp, leaving 3 dp
            // above the rect. The left button starts 12 dp in from rect.left, and the right button
            // starts 12 dp after the left one ends. At 2 px per dp with rect.left 100, the left
            // button spans 124–270 and the right button starts at 294.
            if (showCuttingButtons) {
                var left_image_view = supplementViewWithTag(104)
                if (left_image_view == null) {
                    left_image_view = ImageView(DalvaTorApplication.appContext)
                    left_image_view.setImageDrawable(DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_shape_copy_blackboard,
                        null
                    ))
                    left_image_view.tag = 104
                    addView(left_image_view)
                }
                val left_image_view_width =
                    DisplayUtils.dp2px(context, 73.toFloat())
                val left_image_view_height =
                    DisplayUtils.dp2px(context, 18.toFloat())
                val left_image_view_params =
                    LayoutParams(left_image_view_width, left_image_view_height)
                val marginLeft = DisplayUtils.dp2px(context, 12.toFloat())
                left_image_view_params.leftMargin = boundingRect.left + marginLeft
                left_image_view_params.topMargin =
                    boundingRect.top - DisplayUtils.dp2px(context, 21.0f)
                left_image_view.layoutParams = left_image_view_params


                var right_image_view = supplementViewWithTag(105)
                if (right_image_view == null) {
                    right_image_view = ImageView(DalvaTorApplication.appContext)
                    right_image_view.setImageDrawable(DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_shape_copy_paste,
                        null
                    ))
                    right_image_view.tag = 105
                    addView(right_image_view)
                }
                val right_image_view_width =
                    DisplayUtils.dp2px(context, 73.0f)
                val right_image_view_height =
                    DisplayUtils.dp2px(context, 18.toFloat())
                val right_image_view_params =
                    LayoutParams(right_image_view_width, right_image_view_height)
                val imageGap = DisplayUtils.dp2px(context, 12.0f)
                right_image_view_params.leftMargin =
                    boundingRect.left + imageGap + right_image_view_width + imageGap
                right_image_view_params.topMargin =
                    boundingRect.top - DisplayUtils.dp2px(context, 21.toFloat())
                right_image_view.layoutParams = right_image_view_params
            }

            // Moves the blackboard to the end of the child order after any overlay additions, so
            // it is drawn above them.
            supplementViewWithTag(blackboardImageTag)?.run {
                bringToFront()
            }
        }
    }

    /**
     * Only the first non-null of eraserWidth, pointerColor and highlighterWidth decides the
     * cursor, in that order. The cursor is a square whose side is a fraction of
     * mVisibleSize.width, with position as its top-left corner. For example, a width of 1600 with
     * an eraser at BRUSH_WIDTH_NORMAL gives an 80 px square.
     */
    fun showEraserOrPointer(
        toShow: Boolean,
        eraserWidth: SCBrushWidthType?,
        pointerColor: SCBrushColor?,
        highlighterWidth: SCBrushWidthType?,
        highlighterColor: SCBrushColor?,
        position: SCPointW?
    ) {
        mIsNeedRefreshSnap = true
        var loopPointerImageView = supplementViewWithTag(drawingPointerImageTag)
        // Hiding removes any pointer view and returns early.
        if (toShow == false) {
            if (loopPointerImageView != null) {
                removeView(loopPointerImageView)
            }
            return
        }
        // A null position changes nothing, so an existing cursor stays where it was.
        if (position == null) {
            return
        }

        // If eraser, pointer and highlighter inputs are all null, the id stays 0, the drawable
        // stays null and the side stays width / 40.
        var drawableId = 0
        var imageViewLength = mVisibleSize.width / 40
        var pointerDrawable: Drawable? = null
        if (eraserWidth != null) {
            pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                R.drawable.live_class_pointer_rubber,
                null
            )
            // All eraser widths share one id; only the size below varies.
            drawableId = 9000
            // At width 1600, the sides are: small 40, normal or highlight 80, EVEN_GIG 94, MAX_BIG
            // 106, and any other type 20. Integer division truncates these.
            when (eraserWidth) {
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> {
                    imageViewLength = mVisibleSize.width / 40
                }
                SCBrushWidthType.BRUSH_WIDTH_NORMAL,
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> {
                    imageViewLength = mVisibleSize.width / 20
                }
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> {
                    imageViewLength = mVisibleSize.width / 17
                }
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> {
                    imageViewLength = mVisibleSize.width / 15
                }
                else -> {
                    imageViewLength = mVisibleSize.width / 80
                }
            }
        } else if (pointerColor != null) {
            // Pointer cursors always use width / 20. Any color not listed falls back to the pen
            // drawable with the pen's id.
            imageViewLength = mVisibleSize.width / 20
            when (pointerColor) {
                SCBrushColor.SCBrushColorPointerRed -> {
                    drawableId = 9001
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_red,
                        null
                    )
                }
                SCBrushColor.SCBrushColorPointerGreen -> {
                    drawableId = 9002
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_green,
                        null
                    )
                }
                SCBrushColor.SCBrushColorPointerBlue -> {
                    drawableId = 9003
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_blue,
                        null
                    )
                }
                SCBrushColor.SCBrushColorPointerYellow -> {
                    drawableId = 9004
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_yellow,
                        null
                    )
                }
                SCBrushColor.SCBrushColorPointerRedArrow -> {
                    drawableId = 9005
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_red_arrow,
                        null
                    )
                }
                SCBrushColor.SCBrushColorPointerWhiteArrow -> {
                    drawableId = 9006
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_white_arrow,
                        null
                    )
                }
                SCBrushColor.SCBrushColorPointerWhiteHand -> {
                    drawableId = 9007
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_white_hand,
                        null
                    )
                }
                SCBrushColor.SCBrushColorPen -> {
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_orange_pen,
                        null
                    )
                    drawableId = 9008
                }
                else -> {
                    pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                        R.drawable.live_class_pointer_orange_pen,
                        null
                    )
                    drawableId = 9008
                }
            }
        }else if (highlighterWidth!= null) {
            // Colors without a matching branch, and a null color, use the red highlighter drawable
            // and its id.
            if (highlighterColor != null){
                when (highlighterColor) {
                    SCBrushColor.SCBrushColorHighLightYellow -> {
                        drawableId = 9009
                        pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                            R.drawable.live_class_pointer_pen_yellow_draw,
                            null
                        )

                    }
                    SCBrushColor.SCBrushColorHighLightGreen -> {
                        drawableId = 90010
                        pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                            R.drawable.live_class_pointer_pen_green_draw,
                            null
                        )

                    }
                    else -> {//SCBrushColor.SCBrushColorHighLightRed
                        drawableId = 90011
                        pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                            R.drawable.live_class_pointer_pen_red_draw,
                            null
                        )
                    }
                }
            }else{
                //default is red
                drawableId = 90011
                pointerDrawable = DalvaTorApplication.appContext.resources.getDrawable(
                    R.drawable.live_class_pointer_pen_red_draw,
                    null
                )
            }

            // Uses the same width-to-size table as the eraser.
            when (highlighterWidth) {
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> {
                    imageViewLength = mVisibleSize.width / 40
                }
                SCBrushWidthType.BRUSH_WIDTH_NORMAL,
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> {
                    imageViewLength = mVisibleSize.width / 20
                }
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> {
                    imageViewLength = mVisibleSize.width / 17
                }
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> {
                    imageViewLength = mVisibleSize.width / 15
                }
                else -> {
                    imageViewLength = mVisibleSize.width / 80
                }
            }

        }

        // A new view has no drawable, so the cache is reset to force the drawable to be applied
        // below.
        if (loopPointerImageView == null) {
            loopPointerImageView = ImageView(DalvaTorApplication.appContext)
            loopPointerImageView.tag = drawingPointerImageTag
            addView(loopPointerImageView)
            mPointerDrawableID = 0
        }
        // The drawable is swapped only when the id changes, so repeated moves with the same tool
        // keep the current image.
        if (mPointerDrawableID != drawableId) {
            if (loopPointerImageView is ImageView) {
                loopPointerImageView.setImageDrawable(pointerDrawable)
            }
            mPointerDrawableID = drawableId
        }

        // Fresh LayoutParams on every call move and resize the cursor, with position as its
        // top-left corner.
        val pointerParams = LayoutParams(imageViewLength, imageViewLength)
        pointerParams.leftMargin = position.x
        pointerParams.topMargin = position.y
        loopPointerImageView.layoutParams = pointerParams
    }

    /**
     * The percentage truncates, for example 1.999 gives 199. Below 105 the label is removed; for
     * example, 1.1 shows "110%".
     */
    fun showPercentageLabel(zoomScale: Float) {
        val percentage = (zoomScale * 100).toInt()
        if (percentage < 105) {
            val label = supplementViewWithTag(percentageLabelTag)
            if (label != null && indexOfChild(label) != -1) {
                removeView(label)
            }

            return
        }

        // Size and position are fixed from mVisibleSize when the label is created; later size
        // changes do not move it. For example, a height of 900 gives a 60 px tall label with top
        // margin 900 - 60 - 5 = 835.
        var percentageLabel = supplementViewWithTag(percentageLabelTag) as? TextView
        if (percentageLabel == null) {
            percentageLabel = TextView(DalvaTorApplication.appContext)
            percentageLabel.tag = percentageLabelTag
            val labelParams = LayoutParams(
                mVisibleSize.width / 15,
                mVisibleSize.height / 15
            )
            labelParams.leftMargin = 5
            labelParams.topMargin = mVisibleSize.height - mVisibleSize.height / 15 - 5
            percentageLabel.layoutParams = labelParams
            addView(percentageLabel)
        }

        // The colors, centering and text are reapplied on every call, including for an existing
        // label.
        percentageLabel.setTextColor(Color.parseColor("#BF000000"))

        percentageLabel.setBackgroundColor(Color.parseColor("#26000000"))
        percentageLabel.gravity = Gravity.CENTER
        percentageLabel.text = "$percentage%"
    }

    /**
     * Returns null when no child has the tag or the child is not an SCBlackboardView.
     */
    fun getBlackboard(): SCBlackboardView? {
        var blackboard = supplementViewWithTag(blackboardImageTag) as? SCBlackboardView
        return blackboard
    }

    fun getVideoCard(): SCVideoCardPlayContainer? {
        var videoCard = supplementViewWithTag(videoCardTag) as? SCVideoCardPlayContainer
        return videoCard
    }

    /**
     * Reuses the tagged view or makes a new one, then loads the new contents. Removing and
     * re-adding the view puts it last among the children, so it draws above the existing ones.
     */
    fun loadBlackboard(
        fileUrl: String, imageWidth: Int,
        imageHeight: Int, totalScreenWidth: Int, xOffset: Int
    ) {
        var blackboardImageView =
            supplementViewWithTag(blackboardImageTag) as? SCBlackboardView
        if (blackboardImageView == null) {
            blackboardImageView = SCBlackboardView(context)
        }
        blackboardImageView.tag = blackboardImageTag
        blackboardImageView.loadContents(fileUrl, imageWidth, imageHeight, totalScreenWidth, xOffset)
        if (indexOfChild(blackboardImageView) != -1) {
            removeView(blackboardImageView)
        }
        addView(blackboardImageView)
    }

    /**
     * Follows the same reuse, reload and re-add pattern as loadBlackboard.
     */
    fun loadVideoCard(
        fileUrl: String,
        baseUrl: String,
        imageWidth: Int,
        imageHeight: Int,
        totalScreenWidth: Int,
        totalScreenHeight: Int,
        xOffset: Int
    ) {

        var videoCardImageView =
            supplementViewWithTag(videoCardTag) as? SCVideoCardPlayContainer
        if (videoCardImageView == null) {
            videoCardImageView = SCVideoCardPlayContainer(context)
        }
        videoCardImageView.tag = videoCardTag
        videoCardImageView.replaceWithUrl(
            fileUrl,
            baseUrl,
            imageWidth,
            imageHeight,
            totalScreenWidth,
            totalScreenHeight,
            xOffset
        )
        if (indexOfChild(videoCardImageView) != -1) {
            removeView(videoCardImageView)
        }
        addView(videoCardImageView)

        // The player is sized to two thirds of the visible size, multiplied before dividing, for
        // example 1500x900 gives 1000x600.
        videoCardImageView.setupVideoPlayerSize(
            2 * mVisibleSize.width / 3,
            2 * mVisibleSize.height / 3
        )
    }

    /**
     * Does nothing when no blackboard is present.
     */
    fun moveBlackboard(xOffset: Int) {
        val blackboard = supplementViewWithTag(blackboardImageTag)
        if (blackboard is SCBlackboardView) {
            blackboard.adjustBlackboard(xOffset)
        }
    }

    /**
     * Does nothing when no video card is present.
     */
    fun moveVideoCard(xOffset: Int, yOffset: Int) {
        val videoCard = supplementViewWithTag(videoCardTag)
        if (videoCard is SCVideoCardPlayContainer) {
            videoCard.adjustVideoPlayerRect(xOffset, yOffset)
        }
    }

    fun removeBlackboard() {
        val blackboard = supplementViewWithTag(blackboardImageTag)
        if (blackboard is SCBlackboardView) {
            removeView(blackboard)
        }
    }

    /**
     * The player is released before its view is detached.
     */
    fun removeVideoCard() {
        val videoCard = supplementViewWithTag(videoCardTag)
        if (videoCard is SCVideoCardPlayContainer) {
            videoCard.release()
            removeView(videoCard)
        }
    }

    /**
     * Compares each child's tag to the boxed Int by equality and returns the first match in child
     * order, or null when none match.
     */
    private fun supplementViewWithTag(viewTag: Int): View? {
        var view: View? = null
        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            if (childView.tag == viewTag) {
                view = childView
                break
            }
        }
        return view
    }

    // Removes every child except the blackboard, pointer, preview and video card views
    private fun removeShapeViewsFromTemporalLayout() {
        // Scanning restarts from index 0 after each removal because removing a child shifts the
        // later indices. Untagged children and the percentage label are not in the kept set, so
        // they are removed too.
        while (true) {
            var shapeViewIndex = -1
            for (index in 0 until childCount) {
                val childView = getChildAt(index)
                if (childView.tag != blackboardImageTag && childView.tag != drawingPointerImageTag && childView.tag != studentTeacherPreviewTag && childView.tag != videoCardTag) {
                    shapeViewIndex = index
                    break
                }
            }
            if (shapeViewIndex != -1) {
                removeView(getChildAt(shapeViewIndex))
            } else {
                break
            }
        }
    }

    /**
     * Last hit rect of the video card, recorded by isVideoCardMoving and isVideoMovedOrShowing. A
     * null value makes either check report a move.
     */
    private var mVideoCarLastRect: Rect? = null
    /**
     * Offsets the play bitmap's rect by the card's hit rect in this layout. The pair is returned
     * only if that area overlaps the layout, meaning its right edge is above 0 and its left edge
     * is below the width, and the same for top and bottom. For example, left -250 with width 300
     * still overlaps. The returned Rect holds left and top, with the width and height in its right
     * and bottom fields.
     */
    fun getBitmapWithPlayView(): Pair<Bitmap, Rect>? {
        getVideoCard()?.run {
            val playBitmap = getCurrPlayBitmap()
            if (playBitmap != null) {
                val videoHitRect = Rect()
                getHitRect(videoHitRect)
                val left = videoHitRect.left + playBitmap.second.left
                val top = videoHitRect.top + playBitmap.second.top
                return if ((-left < playBitmap.second.width()) && (left < this@SCDrawTemporalLayout.width) && (-top < playBitmap.second.height()) && (top < this@SCDrawTemporalLayout.height)) {
                    Pair(
                        playBitmap.first,
                        Rect(left, top, playBitmap.second.width(), playBitmap.second.height())
                    )
                } else
                    null
            }
        }
        return null
    }

    /**
     * Returns false when there is no video card.
     */
    fun isVideoPlaying(): Boolean {
        return getVideoCard()?.isPlaying() ?: false
    }

    private fun isVideoShowAndPlaying(): Boolean {
        return isVideoPlaying() && isVideoMovedOrShowing()
    }

    /**
     * isVideoCardMoving stores the current rect first. When it returns false,
     * isVideoMovedOrShowing then sees an unchanged rect, so in that path only its visibility test
     * can make the result true.
     */
    fun isMustSnapshotVideoCard(): Boolean {
        return isVideoCardMoving() || isVideoShowAndPlaying()
    }

    /**
     * The first call after a card appears returns true because no rect is stored yet. Each call
     * overwrites the stored rect.
     */
    private fun isVideoCardMoving(): Boolean {
        getVideoCard()?.run {
            val videoHitRect = Rect()
            getHitRect(videoHitRect)
            val isVideoMoved =
                mVideoCarLastRect == null || mVideoCarLastRect!!.top != videoHitRect.top || mVideoCarLastRect!!.left != videoHitRect.left
            mVideoCarLastRect = videoHitRect
            return isVideoMoved
        }
        return false
    }

    /**
     * Reports true on a move, or when the play view rect, offset by the card's hit rect, overlaps
     * this layout. When getCurrPlayViewRect returns null, the result is false and the stored rect
     * is left unchanged.
     */
    fun isVideoMovedOrShowing(): Boolean {
        getVideoCard()?.run {
            val playRect = getCurrPlayViewRect()
            if (playRect != null) {
                val videoHitRect = Rect()
                getHitRect(videoHitRect)
                val isVideoMoved =
                    mVideoCarLastRect == null || mVideoCarLastRect!!.top != videoHitRect.top || mVideoCarLastRect!!.left != videoHitRect.left
                mVideoCarLastRect = videoHitRect
                val right = videoHitRect.left + playRect.left
                val bottom = videoHitRect.top + playRect.top
                return isVideoMoved || ((-right < playRect.width()) && (right < this@SCDrawTemporalLayout.width) && (-bottom < playRect.height()) && (bottom < this@SCDrawTemporalLayout.height))
            }
        }
        return false
    }


    /**
     * Fixed child tags. Vertex views use their list index and the shape overlays use 101–105, so
     * those values stay apart from these.
     */
    companion object {
        const val videoCardTag = 30000
        const val blackboardImageTag = 20000
        const val drawingPointerImageTag = 80001
        const val percentageLabelTag = 90001
        const val studentTeacherPreviewTag = 90002
    }
}
