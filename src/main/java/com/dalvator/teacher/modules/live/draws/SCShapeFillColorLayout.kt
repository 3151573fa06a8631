/*
 * A settings panel for drawn shapes: a six-column grid of preset colors, a fill on/off switch and
 * a solid/dotted line toggle, each reporting to a callback. init must run after construction,
 * because it stores the three callbacks, fills the grid and sets the starting selections. Every
 * callback takes a second flag that is false for the values reported by init and true when the
 * user makes a change.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.stub.writing.SCBrushSettingItemModel
import com.dalvator.teacher.modules.live.stub.writing.SCBrushSettingStyleAdapter
import kotlinx.android.synthetic.main.view_shape_fill_color_setting.view.*

class SCShapeFillColorLayout : RelativeLayout {
    // Backing list for the color grid. It is rebuilt from the presets on each init call and passed
    // to the adapter at the end of init.
    private val mColorList = ArrayList<SCBrushSettingItemModel>()
    // Holds -1 until init runs. After that it is the type of the matched preset or the tapped
    // item.
    private var mCurColor = -1
    private var mNeedFill = false

    private var mSelectColorHandler: ((color: SCBrushColor, isChg: Boolean) -> Unit)? = null
    private var mSelectFillModeHandler: ((isNeedFill: Boolean, isChg: Boolean) -> Unit)? = null
    private var mLineTypeHandler: ((isNeedSolid: Boolean, isChg: Boolean) -> Unit)? = null
    private var mBrushColorAdaptor: SCBrushSettingStyleAdapter? = null

    var mWidth = 0
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shape_fill_color_setting, this)
        initView()
    }

    private fun initView() {
        //拦截触摸事件
        setOnTouchListener { _, _ -> true }

        // With twelve presets and six columns, the grid shows two rows.
        mShapeFillColorRecycleView.layoutManager = GridLayoutManager(context, 6)
        // The adapter starts with an empty list. Rows appear only once init calls setData.
        mBrushColorAdaptor =  SCBrushSettingStyleAdapter(ArrayList(0), context)
        // A tap stores the item's type and then reports its color with isChg true. An item whose
        // brushColor is null only updates mCurColor, and no callback fires.
        mBrushColorAdaptor?.setOnItemChildClickListener { _, data ->
            val model = data as SCBrushSettingItemModel
            mCurColor = model.type
            if (model.brushColor != null) {
                mSelectColorHandler?.invoke(model.brushColor!!, true)
            }
        }
        mBrushColorAdaptor?.removeFooterView()
        mShapeFillColorRecycleView.adapter = mBrushColorAdaptor
        mFillSwitcher.setChecked(false)
        // Both branches pass the switch state on unchanged, marking it as a user change.
        mFillSwitcher.setOnCheckedChangeListener(object : MySwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(v: MySwitchButton, isChecked: Boolean) {
                if (isChecked) {
                    mSelectFillModeHandler?.invoke(true, true)
                } else {
                    mSelectFillModeHandler?.invoke(false, true)
                }
            }
        })

        // Toggling one icon sets the other to the opposite state, so exactly one of the two stays
        // selected. For example, tapping solid while it is selected switches to dotted and reports
        // false.
        solidLineIV.setNoDoubleClickCallback {
            solidLineIV.isSelected = !solidLineIV.isSelected
            dottedLineIV.isSelected = !solidLineIV.isSelected
            mLineTypeHandler?.invoke(solidLineIV.isSelected, true)
        }

        // The handler always receives the solid icon's state, even when the dotted icon is the one
        // tapped.
        dottedLineIV.setNoDoubleClickCallback {
            dottedLineIV.isSelected = !dottedLineIV.isSelected
            solidLineIV.isSelected = !dottedLineIV.isSelected
            mLineTypeHandler?.invoke(solidLineIV.isSelected, true)
        }
    }

    // Sets visibility and the starting selections, then calls each listener once with isChg false.
    // The color listener is called only when a preset matches color.
    fun init(color: Int, isSolid: Boolean, isFill: Boolean, isNeedFill: Boolean, isNeedDotted: Boolean,
             colorListener: (color: SCBrushColor, isChg: Boolean) -> Unit,
             modeListener: (isNeedFill: Boolean, isChg: Boolean) -> Unit,
             lineListener: (isNeedSolid: Boolean, isChg: Boolean) -> Unit) {
        mCurColor = color
        mNeedFill = isNeedFill
        this.mSelectColorHandler = colorListener
        this.mSelectFillModeHandler = modeListener
        mLineTypeHandler = lineListener

        //非规则不显示有无填充
        if (mNeedFill) {
            switchLine.beVisible()
            mFillControlContainerView.beVisible()
        } else {
            switchLine.beGone()
            mFillControlContainerView.beGone()
        }

        //线条类型
        if (isNeedDotted) {
            lineView.beVisible()
            solidLineIV.beVisible()
            dottedLineIV.beVisible()
        } else {
            lineView.beGone()
            solidLineIV.beGone()
            dottedLineIV.beGone()
        }

        var selectPos = 0
        //设置画笔颜色
        buildColorListForPen()
        // Marks the first preset whose type equals color. For example, color 3 selects the fourth
        // entry and scrolls to index 3. If nothing matches, no item is selected, the color
        // listener is not called and the list scrolls to 0.
        for (i in 0 until mColorList.size) {
            val it = mColorList[i]
            if (it.type == color) {
                it.isSelected = true
                mCurColor = it.type
                if (it.brushColor != null) {
                    mSelectColorHandler?.invoke(it.brushColor!!, false)
                }
                selectPos = i
                break
            }
        }

        //线条类型
        solidLineIV.isSelected = isSolid
        dottedLineIV.isSelected = !isSolid
        lineListener.invoke(isSolid, false)
        //是否填充
        mSelectFillModeHandler = null
        mFillSwitcher.setChecked(isFill)
        mSelectFillModeHandler = modeListener
        modeListener.invoke(isFill, false)
        // setData runs after the selection flags are set, so the grid first renders with the
        // chosen color already marked.
        mBrushColorAdaptor?.setData(mColorList)
        mShapeFillColorRecycleView.scrollToPosition(selectPos)
    }

    /**
     * 画笔绘制图形 预设颜色
     */
    private fun buildColorListForPen(): Unit {
        // Clearing first keeps repeated init calls from duplicating the presets.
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
}
