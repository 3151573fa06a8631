/*
 * Builds a popup panel for picking a drawing brush's style, color and size, and writes each choice
 * into the draw manager's brush option. initialize calls the base setup and then wires three
 * RecyclerViews to their own SCBrushSettingStyleAdapter. init then fills the style, color and size
 * item lists for the current brush and marks the matching items selected. A style tap runs
 * refresh, which resets color and width to that style's defaults, rebuilds the color and size
 * lists and sends the option through saveBrush. Color and size taps change one field and save. The
 * size tap reads mLastStyle to decide which width field it sets.
 */
package com.dalvator.teacher.modules.live.stub.writing

import android.util.Size
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPenWidthType
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import kotlinx.android.synthetic.main.view_live_brush_setting.view.*

class SCBrushSettingPannel(anchorView: View, popoverType: Int, allowedDirection: Int, requestData: SCPopoverRequestData?, entityID: Long, scInterface: SCPopoverInterface) : SCBasePopupWindowPanel(anchorView, popoverType, allowedDirection, requestData, entityID, scInterface) {
    // The three item lists are cleared and refilled in place by the build methods, and then handed
    // to the adapters. Each list keeps its ArrayList instance for the life of the panel.
    private val mStyleList = ArrayList<SCBrushSettingItemModel>()
    private val mColorList = ArrayList<SCBrushSettingItemModel>()
    private val mSizeList = ArrayList<SCBrushSettingItemModel>()
    // Stays null until initView runs, so setData calls made earlier are skipped by the safe calls.
    private var mBrushStyleAdapter: SCBrushSettingStyleAdapter? = null
    private var mBrushColorAdaptor: SCBrushSettingStyleAdapter? = null
    private var mBrushSizeAdaptor: SCBrushSettingStyleAdapter? = null
    // Set only by init. Until then every brush option write and saveBrush does nothing.
    private var mDrawManager: SCDrawManager? = null
    // Style type whose size list is showing. init sets it when a style item matches, and style
    // taps set it after refresh. Size taps read it to pick width or pen width. It starts at 0, and
    // init leaves it unchanged when no style item matches.
    private var mLastStyle = 0

    // Width is fixed at 360 dp converted to pixels. Height is whatever mView last measured, which
    // is 0 before the view has been measured.
    override fun size(): Size {
        return Size(DisplayUtils.dp2px(mContext, 360f), mView.measuredHeight)
    }

    override fun initialize() {
        super.initialize()
        initView()
    }

    private fun initView() {
        // Both the style and color grids use six columns. The six style items fill one row, and
        // the twelve pen colors fill two.
        mView!!.mStyleRecycleView.layoutManager = GridLayoutManager(mContext, 6)
        mBrushStyleAdapter = SCBrushSettingStyleAdapter(ArrayList(0), mContext)
        // Each style sets a fixed default color index and size value before saving. For example,
        // highlighter passes color 12 and size 41, which refresh turns into SCBrushColor12 and
        // BRUSH_WIDTH_HIGHLIGHT. Line or dash passes 0 and 3, which gives SCBrushColor0 and
        // BRUSH_WIDTH_NORMAL and selects the single pen size item 3.
        mBrushStyleAdapter?.setOnItemChildClickListener { view, data ->
            val model = data as SCBrushSettingItemModel
            if (model.type == SCBrushMode.HIGHLIGHTER.calligraphyType) {
                refresh(model.type, 12, 41)
            } else {
                if (model.type == SCBrushMode.LINE.calligraphyType || model.type == SCBrushMode.DASH.calligraphyType) {
                    refresh(model.type, 0, 3)
                } else {
                    refresh(model.type, 0, 0)
                }
            }
            // This is assigned after refresh returns, so refresh's own size-list logic uses the
            // type argument, not this field. The mode write below happens after refresh's
            // saveBrush, so it is not sent until the next save.
            mLastStyle = model.type
            mDrawManager?.mBrushOption?.mode = brushModeFromValue(model.type)
        }
        mBrushStyleAdapter?.removeFooterView()
        mView!!.mStyleRecycleView.adapter = mBrushStyleAdapter
        mView!!.mColorRecycleView.layoutManager = GridLayoutManager(mContext, 6, RecyclerView.VERTICAL, false)
        mBrushColorAdaptor = SCBrushSettingStyleAdapter(ArrayList(0), mContext)
        // saveBrush still runs when the tapped item carries no brushColor, and then resends the
        // unchanged option.
        mBrushColorAdaptor?.setOnItemChildClickListener { view, data ->
            val model = data as SCBrushSettingItemModel
            if (model.brushColor != null) {
                mDrawManager?.mBrushOption?.color = model.brushColor!!
            }
            saveBrush()
        }
        mBrushColorAdaptor?.removeFooterView()
        mView!!.mColorRecycleView.adapter = mBrushColorAdaptor
        mView!!.mSizeRecycleView.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mBrushSizeAdaptor = SCBrushSettingStyleAdapter(ArrayList(0), mContext)
        // Highlighter, line and dash store the item value as a brush width, while every other
        // style stores it as a pen width. For example, tapping 82 under the highlighter gives
        // BRUSH_WIDTH_HIGHLIGHTS_SMALL, while tapping 1 under a brush style gives PEN_WIDTH_WIDE.
        mBrushSizeAdaptor?.setOnItemChildClickListener { view, data ->
            val model = data as SCBrushSettingItemModel
            if (mLastStyle == SCBrushMode.HIGHLIGHTER.calligraphyType) {
                mDrawManager?.mBrushOption?.width = brushWidthFromValue(model.type)
            } else {
                if (mLastStyle == SCBrushMode.LINE.calligraphyType || mLastStyle == SCBrushMode.DASH.calligraphyType) {
                    mDrawManager?.mBrushOption?.width = brushWidthFromValue(model.type)
                } else {
                    mDrawManager?.mBrushOption?.penWidth = penWidthFromValue(model.type)
                }
            }
            saveBrush()
        }
        mBrushSizeAdaptor?.removeFooterView()
        mView!!.mSizeRecycleView.adapter = mBrushSizeAdaptor
    }

    // Item types are the values read by brushModeFromValue: 1, 0, 2, 3, 5 and 8 become LINE, DASH,
    // PEN, WRITING_BRUSH, CHALK_OUTER and HIGHLIGHTER. The second argument is 0 here, 1 in the
    // color lists and 2 in the size lists.
    private fun buildStyleList() {
        mStyleList.clear()
        mStyleList.add(SCBrushSettingItemModel(1, 0, false))
        mStyleList.add(SCBrushSettingItemModel(0, 0, false))
        mStyleList.add(SCBrushSettingItemModel(2, 0, false))
        mStyleList.add(SCBrushSettingItemModel(3, 0, false))
        mStyleList.add(SCBrushSettingItemModel(5, 0, false))
        mStyleList.add(SCBrushSettingItemModel(8, 0, false))
    }

    // Color item types match brushColorFromValue, so the pen set covers indexes 0 to 11.
    private fun buildColorListForPen() {
        mColorList.clear()
        mColorList.add(SCBrushSettingItemModel(0, 1, false, SCBrushColor.SCBrushColor0))
        mColorList.add(SCBrushSettingItemModel(1, 1, false, SCBrushColor.SCBrushColor1))
        mColorList.add(SCBrushSettingItemModel(2, 1, false, SCBrushColor.SCBrushColor2))
        mColorList.add(SCBrushSettingItemModel(3, 1, false, SCBrushColor.SCBrushColor3))
        mColorList.add(SCBrushSettingItemModel(4, 1, false, SCBrushColor.SCBrushColor4))
        mColorList.add(SCBrushSettingItemModel(5, 1, false, SCBrushColor.SCBrushColor5))
        mColorList.add(SCBrushSettingItemModel(6, 1, false, SCBrushColor.SCBrushColor6))
        mColorList.add(SCBrushSettingItemModel(7, 1, false, SCBrushColor.SCBrushColor7))
        mColorList.add(SCBrushSettingItemModel(8, 1, false, SCBrushColor.SCBrushColor8))
        mColorList.add(SCBrushSettingItemModel(9, 1, false, SCBrushColor.SCBrushColor9))
        mColorList.add(SCBrushSettingItemModel(10, 1, false, SCBrushColor.SCBrushColor10))
        mColorList.add(SCBrushSettingItemModel(11, 1, false, SCBrushColor.SCBrushColor11))
    }

    // The highlighter set uses indexes 12 to 16, which do not overlap the pen set. A color index
    // saved under one style therefore selects nothing after switching to the other style's list.
    private fun buildColorListForHighLightPen() {
        mColorList.clear()
        mColorList.add(SCBrushSettingItemModel(12, 1, false, SCBrushColor.SCBrushColor12))
        mColorList.add(SCBrushSettingItemModel(13, 1, false, SCBrushColor.SCBrushColor13))
        mColorList.add(SCBrushSettingItemModel(14, 1, false, SCBrushColor.SCBrushColor14))
        mColorList.add(SCBrushSettingItemModel(15, 1, false, SCBrushColor.SCBrushColor15))
        mColorList.add(SCBrushSettingItemModel(16, 1, false, SCBrushColor.SCBrushColor16))
    }

    // Line and dash get a single size item, 3, which brushWidthFromValue maps to
    // BRUSH_WIDTH_NORMAL.
    private fun buildWidthListForPen() {
        mSizeList.clear()
        mSizeList.add(SCBrushSettingItemModel(3, 2, false))
    }

    // These values are read by penWidthFromValue: 0 becomes PEN_WIDTH_NORMAL and 1 becomes
    // PEN_WIDTH_WIDE.
    private fun buildWidthListForBrush() {
        mSizeList.clear()
        mSizeList.add(SCBrushSettingItemModel(0, 2, false))
        mSizeList.add(SCBrushSettingItemModel(1, 2, false))
    }

    // These values match brushWidthFromValue's 123, 82 and 41 cases. The 20 and 27 cases there
    // have no item in any list built here.
    private fun buildWidthListForHightLightPen() {
        mSizeList.clear()
        mSizeList.add(SCBrushSettingItemModel(123, 2, false))
        mSizeList.add(SCBrushSettingItemModel(82, 2, false))
        mSizeList.add(SCBrushSettingItemModel(41, 2, false))
    }

    // Must run after initialize, since the adapters created in initView receive the lists at the
    // end. The size argument is matched against brush width values, and penWidth against the
    // brush-style size items.
    fun init(curType: Int, color: Int, size: Int, penWidth: Int, drawManager: SCDrawManager) {
        var type : Int = curType
        // A highlighter width means the highlighter style is active
        if (size == SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT.brushWidthType || size == SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL.brushWidthType || size == SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL.brushWidthType) {
            // Overrides curType, so a highlighter width wins over any style type passed in.
            type = SCBrushMode.HIGHLIGHTER.calligraphyType
        }
        mDrawManager = drawManager
        buildStyleList()
        // Only the first matching style is marked. If none matches, nothing is selected and
        // mLastStyle keeps its old value.
        for (i in mStyleList.indices) {
            val tempType = mStyleList[i]
            if (tempType.type == type) {
                mStyleList[i].isSelected = true
                mLastStyle = type
                break
            }
        }
        if (type == SCBrushMode.HIGHLIGHTER.calligraphyType) {
            buildColorListForHighLightPen()
        } else {
            buildColorListForPen()
        }
        // A color index that is not in the list built for this style leaves every color
        // unselected.
        for (i in mColorList.indices) {
            val tempColor = mColorList[i]
            if (tempColor.type == color) {
                mColorList[i].isSelected = true
            }
        }
        if (type == SCBrushMode.HIGHLIGHTER.calligraphyType) {
            buildWidthListForHightLightPen()
            for (i in mSizeList.indices) {
                val tempbrushwidth = mSizeList[i]
                if (tempbrushwidth.type == size) {
                    mSizeList[i].isSelected = true
                }
            }
        } else if (type == SCBrushMode.LINE.calligraphyType || type == SCBrushMode.DASH.calligraphyType) {
            buildWidthListForPen()

            for (i in mSizeList.indices) {
                val tempPenWidth = mSizeList[i]
                if (tempPenWidth.type == size) {
                    mSizeList[i].isSelected = true
                }
            }
        } else {
            // Brush styles compare items with penWidth rather than size, because their size items
            // hold pen width values.
            buildWidthListForBrush()

            for (i in mSizeList.indices) {
                val tempbrushwidth = mSizeList[i]
                if (tempbrushwidth.type == penWidth) {
                    mSizeList[i].isSelected = true
                }
            }
        }

        mBrushStyleAdapter?.setData(mStyleList)
        mBrushColorAdaptor?.setData(mColorList)
        mBrushSizeAdaptor?.setData(mSizeList)
    }

    // Writes mode, color and width straight into the draw manager's option, then rebuilds and
    // reselects the color and size lists. The style list and its adapter are left as they are.
    private fun refresh(type: Int, color: Int, size: Int) {
        mDrawManager?.mBrushOption?.mode = brushModeFromValue(type)
        mDrawManager?.mBrushOption?.color = brushColorFromValue(color)
        // Width goes through brushWidthFromValue even for brush styles, so 0 maps to
        // BRUSH_WIDTH_NORMAL; brush styles also set penWidth from size below.
        mDrawManager?.mBrushOption?.width = brushWidthFromValue(size)

        if (type == SCBrushMode.HIGHLIGHTER.calligraphyType) {
            buildColorListForHighLightPen()
        } else {
            buildColorListForPen()
        }
        for (i in mColorList.indices) {
            val tempColor = mColorList[i]
            if (tempColor.type == color) {
                mColorList[i].isSelected = true
            }
        }

        // Only brush styles also write a pen width, derived from the same size value. For example,
        // size 0 gives PEN_WIDTH_NORMAL.
        if (type == SCBrushMode.HIGHLIGHTER.calligraphyType) {
            buildWidthListForHightLightPen()
        } else if (type == SCBrushMode.LINE.calligraphyType || type == SCBrushMode.DASH.calligraphyType) {
            buildWidthListForPen()
        } else {
            buildWidthListForBrush()
            mDrawManager?.mBrushOption?.penWidth = penWidthFromValue(size)
        }
        // Unlike init, this matches the size value against every style's items, including the
        // brush-style items that init compares with penWidth.
        for (i in mSizeList.indices) {
            val tempbrushwidth = mSizeList[i]
            if (tempbrushwidth.type == size) {
                mSizeList[i].isSelected = true
            }
        }

        mBrushColorAdaptor?.setData(mColorList)
        mBrushSizeAdaptor?.setData(mSizeList)

        saveBrush()
    }

    // Does nothing while mDrawManager is null. Otherwise it passes the result of copy() rather
    // than the option object held by the draw manager.
    private fun saveBrush() {
        mDrawManager?.run {
            mScInterface.changeBrush(mBrushOption.copy());
        }
    }

    // Values outside the table, including any not in the style list, fall back to LINE.
    private fun brushModeFromValue(value: Int): SCBrushMode {
        return when (value) {
            100 -> SCBrushMode.MORE_DASH
            101 -> SCBrushMode.FILL
            0 -> SCBrushMode.DASH
            1 -> SCBrushMode.LINE
            2 -> SCBrushMode.PEN
            3 -> SCBrushMode.WRITING_BRUSH
            4 -> SCBrushMode.GOOSE_FEATHER
            5 -> SCBrushMode.CHALK_OUTER
            6 -> SCBrushMode.CHALK_INNER
            7 -> SCBrushMode.POINTER
            8 -> SCBrushMode.HIGHLIGHTER
            else -> SCBrushMode.LINE
        }
    }

    // Unknown indexes fall back to SCBrushColor0.
    private fun brushColorFromValue(value: Int): SCBrushColor {
        return when (value) {
            0 -> SCBrushColor.SCBrushColor0
            1 -> SCBrushColor.SCBrushColor1
            2 -> SCBrushColor.SCBrushColor2
            3 -> SCBrushColor.SCBrushColor3
            4 -> SCBrushColor.SCBrushColor4
            5 -> SCBrushColor.SCBrushColor5
            6 -> SCBrushColor.SCBrushColor6
            7 -> SCBrushColor.SCBrushColor7
            8 -> SCBrushColor.SCBrushColor8
            9 -> SCBrushColor.SCBrushColor9
            10 -> SCBrushColor.SCBrushColor10
            11 -> SCBrushColor.SCBrushColor11
            12 -> SCBrushColor.SCBrushColor12
            13 -> SCBrushColor.SCBrushColor13
            14 -> SCBrushColor.SCBrushColor14
            15 -> SCBrushColor.SCBrushColor15
            16 -> SCBrushColor.SCBrushColor16
            else -> SCBrushColor.SCBrushColor0
        }
    }

    // Pen and brush values 0 to 3, and any unknown value, all become BRUSH_WIDTH_NORMAL. Only the
    // listed highlighter values give other widths.
    private fun brushWidthFromValue(value: Int): SCBrushWidthType {
        return when (value) {
            0, 1, 2, 3 -> SCBrushWidthType.BRUSH_WIDTH_NORMAL
            20 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG
            27 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG
            41 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT
            82 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL
            123 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL
            else -> SCBrushWidthType.BRUSH_WIDTH_NORMAL
        }
    }

    // Every value other than 1 becomes PEN_WIDTH_NORMAL.
    private fun penWidthFromValue(value: Int): SCPenWidthType {
        return when (value) {
            0 -> SCPenWidthType.PEN_WIDTH_NORMAL
            1 -> SCPenWidthType.PEN_WIDTH_WIDE
            else -> SCPenWidthType.PEN_WIDTH_NORMAL
        }
    }

    // Supplies the layout whose synthetic view properties initView reads on mView.
    override fun layoutId(): Int {
        return R.layout.view_live_brush_setting
    }


}
