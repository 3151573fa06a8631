/*
 * Provides a text box placed over a drawing: an EditText with cancel, move and expand handles,
 * sized and positioned by the constructor. Drags on the move and expand handles become offsets
 * from the touch-down point. These offsets go to the SCAddTextLayoutInterface given to
 * initWithInterface, which does the actual moving and resizing, and the cancel handle calls its
 * cancel method. Text is held to five lines and font size to 16–20. The owner can hide the handles
 * and background, then render the EditText to a bitmap.
 */
package com.dalvator.teacher.modules.live.draws.addtexts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import kotlin.math.min

class SCAddTextLayout : RelativeLayout, View.OnTouchListener {

    private var mEditText: EditText
    private var mImageCancel: ImageView
    private var mImageMove: ImageView
    private var mImageExpand: ImageView
    private var mFirstTouchX = 0f
    private var mFirstTouchY = 0f
    private val topLeftMargin: Point

    private var mInitialFontSize = 14f

    /**
     * Last text that fit within five lines; it is put back when an edit pushes the EditText past
     * that limit.
     */
    private var mEditTextContext = ""

    /**
     * Set only by initWithInterface, which is also where the touch listeners are attached, so
     * onTouch cannot reach it before it is assigned.
     */
    private lateinit var mAddTextLayoutInterface: SCAddTextLayoutInterface

    /**
     * Because clipImageFromLayout draws the EditText, clearing its background and cursor here
     * keeps them out of a later snapshot. The handles become INVISIBLE rather than gone, so they
     * keep their layout space.
     */
    fun hideButtonsAndBackground() {

        mImageMove.visibility = View.INVISIBLE
        mImageExpand.visibility = View.INVISIBLE
        mImageCancel.visibility = View.INVISIBLE

        mEditText.background = null
        mEditText.isCursorVisible = false
    }

    /**
     * The bitmap covers this layout's full width and height, but only the EditText is drawn into
     * it, so the handle images never appear. Bitmap.createBitmap throws if the layout has not been
     * measured and its width or height is zero.
     */
    fun clipImageFromLayout(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        mEditText.draw(canvas)
        return bitmap
    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        if (event == null) {
            return true
        }

        if (v == null) {
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mFirstTouchX = event.x
                mFirstTouchY = event.y

            }
            MotionEvent.ACTION_MOVE -> {
                val newX = event.x
                val newY = event.y
                // Offsets are measured from the ACTION_DOWN point in the touched handle's own
                // coordinates. They are not accumulated between MOVE events.
                val offsetX = newX - mFirstTouchX
                val offsetY = newY - mFirstTouchY

                if (v == mImageMove) {
                    mAddTextLayoutInterface.moveAddTextView(offsetX.toInt(), offsetY.toInt())
                }

                if (v == mImageExpand) {
                    mAddTextLayoutInterface.resizeAddTextView(offsetX.toInt(), offsetY.toInt())
                }

            }
            MotionEvent.ACTION_UP -> {
                if (v == mImageCancel) {
                    v.performClick()
                }
            }
        }

        return true
    }

    fun initWithInterface(addTextLayoutInterface: SCAddTextLayoutInterface) {
        mAddTextLayoutInterface = addTextLayoutInterface

        mImageCancel.setNoDoubleClickCallback {
            mAddTextLayoutInterface.cancelAddTextView()
        }

        mImageMove.setOnTouchListener(this)
        mImageExpand.setOnTouchListener(this)
    }

    fun changeTextColor(newColor: SCBrushColor) {
        // The SCBrushColor value is prefixed with '#', and Color.parseColor throws
        // IllegalArgumentException if the result is not a valid color string. Focus is then
        // requested so typing resumes in the new color.
        mEditText.setTextColor(Color.parseColor("#${newColor.color}"))
        mEditText.isCursorVisible = true
        mEditText.isFocusable = true
        mEditText.requestFocus()
    }

    fun changeFontByScale(fontScale: Float) {

        // The scaled size is clamped to 16–20, so with the starting size of 14, a scale of 1 gives
        // 16 and a scale of 1.25 gives 17.5.
        var newFontSize = mInitialFontSize * fontScale

        if (newFontSize > 20) { // 最大20
            newFontSize = 20f
        }

        if (newFontSize < 16) { // 最小16
            newFontSize = 16f
        }

        mEditText.textSize = newFontSize
    }

    fun editTextIsEmpty(): Boolean {

        return mEditText.text.toString().isEmpty()
    }

    fun getTextCharCount(): Int {
        // Whitespace, including newlines, is stripped before counting, so "a b\nc" counts as 3.
        val s = mEditText.text.toString().replace("\\s".toRegex(), "")
        return s.length
    }

    fun getEditTextLines(): Int {
        return mEditText.lineCount
    }

    var mCurrentWidth = 0

    var mCurrentHeight = 0

    constructor(context: Context, topLeftMargin : Point = Point(0, 0)) : super(context) {
        this.topLeftMargin = topLeftMargin

        LayoutInflater.from(context).inflate(R.layout.view_add_text_in_draw, this)

        mEditText = findViewById(com.dalvator.wuyiteacher.R.id.mEditText)
        mEditText.textSize = mInitialFontSize
        mEditText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        mImageCancel = findViewById(R.id.mImageViewCancel)
        mImageMove = findViewById(R.id.mImageViewMove)
        mImageExpand = findViewById(R.id.mImageViewExpand)

        // Width is half the visible drawing width and height is 190dp. Both fields are assigned
        // only here.
        mCurrentWidth = SCDrawingDefines.visibleDrawingWidth / 2

        mCurrentHeight = DisplayUtils.dp2px(context, 190f)
        val param = LayoutParams(mCurrentWidth, mCurrentHeight)
        param.leftMargin = DisplayUtils.dp2px(context, 60f) + topLeftMargin.x
        // Top margin is the smaller of a sixth of the drawing height and 60dp, plus
        // topLeftMargin.y. For example, a 600px-high drawing with 60dp equal to 120px gives
        // min(100, 120) = 100px before the offset.
        param.topMargin = min(SCDrawingDefines.visibleDrawingHeight / 6, DisplayUtils.dp2px(context, 60f)) + topLeftMargin.y
        layoutParams = param

        // Limit the text to 5 lines, restoring the last accepted content when exceeded
        mEditText.afterTextChanged {
            if (getEditTextLines() > 5) {
                mEditText.setText(mEditTextContext)
                context.toast("最多输入5行文字")
            } else {
                mEditTextContext = it.toString()
                // Moves the cursor to the end so typing continues after the accepted text.
                mEditText.setSelection(mEditTextContext.length)
            }
        }
    }

}
