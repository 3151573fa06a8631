/*
 * Shows a tabbed picker of shape icons in a five-column grid and reports the chosen shape through
 * an SCShapeToolsInterface. Choosing a tab, or calling reloadRecentlyIcon, maps the tab position
 * to a subject type. It then replaces the adapter data with SCShapeData's list for that type.
 * After setupOnClickListener has been called, a click on an SCShapeImageBean either goes straight
 * to the callback or first opens a dialog or picker. In that case the answer is written onto the
 * same bean before the callback.
 */
package com.dalvator.teacher.modules.homework.draweditor

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.dalvator.common.view.SecondaryLinkageSlidingChoiceView
import com.dalvator.common.view.SingleSlidingChoiceView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.panels.shape.SCShapeData
import com.dalvator.teacher.modules.live.panels.shape.SCShapeImageBean
import com.dalvator.teacher.modules.live.panels.shape.SCShapeListAdapter
import com.dalvator.teacher.modules.live.panels.shape.SCShapeToolsInterface
import com.dalvator.teacher.modules.live.panels.shape.SCShapeType
import com.dalvator.teacher.modules.live.panels.shape.SCShapeTypeBean
import com.dalvator.teacher.modules.live.panels.shape.SCTableSettingsDialog
import kotlinx.android.synthetic.main.custom_editor_tools_image.view.*

class DrawEditorImageToolsLayout : ConstraintLayout {

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    // The one- and two-argument constructors both delegate here, so init runs on every
    // construction path, and with it the lateinit adapter is assigned.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.custom_editor_tools_image, this, true)
        // Positions 1 to 3 pick physics, chemistry and music, and any other position, including 0,
        // falls back to math; reloadRecentlyIcon uses the same mapping.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    1 -> switchPhysicsIcon()         //物理
                    2 -> switchChemistryIcon()       //化学
                    3 -> switchMusicIcon()           //音乐
                    else -> switchMathIcon()         //默认为数学
                }
            }
        })
        mIconAdapter = SCShapeListAdapter(listOf<Any>(), context)
        // The grid has five spans per row: SCShapeTypeBean headers take all 5 and so sit alone on
        // a row, while icons and the footer take 1 each, so 7 icons under a header fill one row of
        // 5 and a second row of 2.
        var gridLayoutManager = GridLayoutManager(this.context, 5)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mIconAdapter.isFooter(position)) {
                    1
                } else {
                    when (val item = mIconAdapter.getItemData(position)) {
                        is SCShapeTypeBean -> 5 // 占满一行
                        else -> 1
                    }
                }
            }
        })

        rvToolsIcon.adapter = mIconAdapter
        rvToolsIcon.layoutManager = gridLayoutManager
        // The footer is removed before the first data load, though the span lookup above still
        // sizes a footer as one cell if the adapter reports one.
        mIconAdapter.removeFooterView()
        //默认为数学
        switchMathIcon()
    }

    // Only SCShapeImageBean items are handled; any other clicked item is ignored because the when
    // has no other branch. The clicked bean is modified in place before it is passed to the
    // callback.
    fun setupOnClickListener(mScInterface: SCShapeToolsInterface) {
        mIconAdapter.setOnItemClickListener { item: Any ->
            when (item) {
                is SCShapeImageBean -> {
                    when (item.code) {
                        // Code 5000 gets a fixed 4 rows by 1 column and goes to the callback with
                        // no dialog.
                        5000 -> {
                            item.rowNumber = 4
                            item.columnsNumber = 1
                            mScInterface.shapeToolsPanelCallBack(item)
                        }
                        2101 -> {
                            // The cast requires this view's context to be an Activity, otherwise
                            // it throws ClassCastException; the callback runs only from the
                            // confirm lambda, with the chosen row and column.
                            SCTableSettingsDialog(context as Activity, confirmCallback = { row, column ->
                                item.rowNumber = row
                                item.columnsNumber = column
                                mScInterface.shapeToolsPanelCallBack(item)
                            })
                        }
                        2314 -> {
                            // The chosen index is offset by 5, so index 0 gives polygonNumber 5
                            // and index 3 gives 8.
                            SingleSlidingChoiceView()
                                .show(context, "请选择要使用的多边形", SCShapeData.getPolygonSelectData(), 0, { _, index ->
                                    item.polygonNumber = index + 5
                                    mScInterface.shapeToolsPanelCallBack(item)
                                })
                        }
                        2305 -> {
                            val selectionData = SCShapeData.getTriangleSelectData()
                            // The degree sign is stripped before parsing, so "45°" becomes 45;
                            // text that is not an integer after stripping makes toInt throw
                            // NumberFormatException.
                            SecondaryLinkageSlidingChoiceView()
                                .show(context, "请选择三角形两个角的角度", selectionData.first, selectionData.second,17 to 11,
                                    { _, _, selectedData1, selectedData2 ->
                                        item.angleOfTriangle1 = selectedData1.replace("°", "").toInt()
                                        item.angleOfTriangle2 = selectedData2.replace("°", "").toInt()
                                        mScInterface.shapeToolsPanelCallBack(item)
                                    })
                        }
                        else -> mScInterface.shapeToolsPanelCallBack(item)
                    }
                }
            }
        }
    }
    //重新加载图形列表（按照选中的tabLayout item）
    fun reloadRecentlyIcon() {
        // selectedTabPosition is -1 when no tab is selected, which falls through to math like
        // position 0.
        when(tabLayout.selectedTabPosition) {
            1 -> switchPhysicsIcon()
            2 -> switchChemistryIcon()
            3 -> switchMusicIcon()
            else -> switchMathIcon()
        }
    }

    // Each switch method replaces the whole adapter list with SCShapeData's list for one
    // SCShapeType.
    private fun switchMathIcon() {
        mIconAdapter.setData(SCShapeData.getShapeDataByType(SCShapeType.SHAPE_TYPE_MATH))
    }

    private fun switchPhysicsIcon() {
        mIconAdapter.setData(SCShapeData.getShapeDataByType(SCShapeType.SHAPE_TYPE_PHYSICS))
    }

    private fun switchChemistryIcon() {
        mIconAdapter.setData(SCShapeData.getShapeDataByType(SCShapeType.SHAPE_TYPE_CHEMISTRY))
    }

    private fun switchMusicIcon() {
        mIconAdapter.setData(SCShapeData.getShapeDataByType(SCShapeType.SHAPE_TYPE_MUSIC))
    }

    // Created in init and shared by the tab listener, the span lookup, the click handling and the
    // switch methods.
    private lateinit var mIconAdapter: SCShapeListAdapter
}
