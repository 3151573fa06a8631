/*
 * Shows a fixed set of four brush presets as a RecyclerView grid and reports the tapped preset's
 * brush options to a callback. All three constructors lead to init, which sets up the adapter and
 * the four-column grid and then fills in the presets. setupOnClickListener must be called before
 * taps have any effect.
 */
package com.dalvator.teacher.modules.homework.draweditor

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.menu.SCMenuBrushToolsInterface

class DrawEditorBrushToolsLayout : RecyclerView {
    private lateinit var mIconAdapter: DrawEditorBrushToolsAdapter

    /**
     * Both shorter constructors pass on null attributes and a zero style, so init runs exactly
     * once in every path.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(
        context: Context,
        attrs: AttributeSet?
    ) {
        mIconAdapter = DrawEditorBrushToolsAdapter()
        // Four columns match the four presets, so they fit on one row.
        val layoutManager = GridLayoutManager(context, 4)
        adapter = mIconAdapter
        setLayoutManager(layoutManager)
        initBrushIconInfo()
    }

    private fun initBrushIconInfo() {
        // The presets are solid and dashed lines, each in blue and red, all at normal width.
        // Entries with the same title are told apart by their icon and color.
        mIconAdapter.setNewData(
            listOf(
                DrawBrushToolsBean(
                    "硬笔(实线)",
                    R.drawable.icon_editor_tools_line_blue,
                    SCBrushOpt(
                        SCBrushMode.LINE,
                        SCBrushColor.SCBrushColorBlue,
                        SCBrushWidthType.BRUSH_WIDTH_NORMAL
                    )
                ),
                DrawBrushToolsBean(
                    "硬笔(实线)",
                    R.drawable.icon_editor_tools_line_red,
                    SCBrushOpt(
                        SCBrushMode.LINE,
                        SCBrushColor.SCBrushColorRed,
                        SCBrushWidthType.BRUSH_WIDTH_NORMAL
                    )
                ),
                DrawBrushToolsBean(
                    "硬笔(虚线)",
                    R.drawable.icon_editor_tools_dash_blue,
                    SCBrushOpt(
                        SCBrushMode.DASH,
                        SCBrushColor.SCBrushColorBlue,
                        SCBrushWidthType.BRUSH_WIDTH_NORMAL
                    )
                ),
                DrawBrushToolsBean(
                    "硬笔(虚线)",
                    R.drawable.icon_editor_tools_dash_red,
                    SCBrushOpt(
                        SCBrushMode.DASH,
                        SCBrushColor.SCBrushColorRed,
                        SCBrushWidthType.BRUSH_WIDTH_NORMAL
                    )
                )
            )
        )
    }

    fun setupOnClickListener(
        callback: SCMenuBrushToolsInterface
    ) {
        // A tap at a position with no item gives null and is ignored. Otherwise the tapped entry's
        // brush options go to the callback.
        mIconAdapter.setOnItemClickListener { _, _, position ->
            mIconAdapter.getItem(position)?.let {
                callback.menuClicked(it.brushOption)
            }
        }
    }
}
