/*
 * A floating panel lists drawing shapes in a grid, with category headers that fill a whole row.
 * show() loads the items for one shape type into the adapter and makes the panel visible. Tapping
 * a shape image first records it as recently used. It then either opens a picker (triangle angles,
 * polygon choice, table size) or fills fixed fields, and passes the item to mScInterface.
 * initWithInterface must run before any shape is tapped, since mScInterface is lateinit. Dragging
 * the panel moves its left and top margins, and a move that would leave the allowed bounds is
 * ignored.
 */
package com.dalvator.teacher.modules.live.panels.shape

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.SecondaryLinkageSlidingChoiceView
import com.dalvator.common.view.SingleSlidingChoiceView
import com.dalvator.teacher.R

/**
 * 画图工具各种图形布局
 */
class SCShapeLayout : LinearLayout, View.OnTouchListener {

    /**
     * Created in initView during construction, so it is ready as soon as the constructor returns.
     */
    lateinit var mAdapter: SCShapeListAdapter

    lateinit var mScInterface: SCShapeToolsInterface

    /**
     * Touch position captured on ACTION_DOWN, in the view's own coordinates, and used as the
     * reference point for each move.
     */
    private var mFirstTouchX = 0.0f

    private var mFirstTouchY = 0.0f

    constructor(context: Context) : super(context) {
        // Inflation must come before initialize(), because initView and initListener look up the
        // recyclerView and closeImage inside this layout.
        LayoutInflater.from(context).inflate(R.layout.popup_live_class_shape_panel, this)
        initialize()
    }

    fun initWithInterface(scInterface: SCShapeToolsInterface) {
        this.mScInterface = scInterface
    }

    fun initialize() {
        initView()
        initListener()
    }

    fun show(shapeType: SCShapeType) {
        val shapeData = SCShapeData.getShapeDataByType(shapeType)
        mAdapter.setData(shapeData)
        beVisible()
    }

    fun hide() {
        beGone()
    }

    private fun initView() {
        val layoutParams = LayoutParams(DisplayUtils.dp2px(context, 180f), DisplayUtils.dp2px(context, 300f))
        layoutParams.leftMargin = DisplayUtils.dp2px(context, 10f)
        // Centres the 300 dp panel vertically. Example: a 1920 px screen at density 3 gives 1920 -
        // 900 = 510 px top margin.
        layoutParams.topMargin = (DisplayUtils.getScreenHeightPixels(context) - DisplayUtils.dp2px(context, 300f)) / 2
        this.layoutParams = layoutParams
        mAdapter = SCShapeListAdapter(
            emptyList<Any>(),
            context
        )
        val gridLayoutManager = GridLayoutManager(context, SPAN_COUNT)
        // 分类标题占满一整行
        val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            // SCShapeTypeBean headers take all SPAN_COUNT columns; every other item takes one
            // cell.
            override fun getSpanSize(position: Int) =
                if (mAdapter.getItemData(position) is SCShapeTypeBean) {
                    SPAN_COUNT
                } else {
                    1
                }

        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = gridLayoutManager
        gridLayoutManager.spanSizeLookup = spanSizeLookup

        recyclerView.adapter = mAdapter
        //角落没有尾巴分割线
        mAdapter.removeFooterView()
    }

    private fun initListener() {
        mAdapter.setOnItemClickListener {
            if (it is SCShapeImageBean) {
                // updateRecentlyUsed changes the adapter's own list in place through the cast, so
                // the whole list is refreshed afterwards.
                SCShapeData.updateRecentlyUsed(it, mAdapter.data as MutableList<Any>)
                mAdapter.notifyDataSetChanged()

                Logger.d("shapeCode code=${it.code}")
                when (it.code) {
                    2305 -> {
                        val (firstList, secondList) = SCShapeData.getTriangleSelectData()
                        SecondaryLinkageSlidingChoiceView().show(
                            context,
                            "请选择三角形两个角的角度",
                            firstList,
                            secondList,
                            17 to 11,
                            { _: Int, _: Int, firstData: String, secondData: String ->
                                it.angleOfTriangle1 = firstData.replace("°", "").toInt()
                                it.angleOfTriangle2 = secondData.replace("°", "").toInt()
                                // For this code, the item reaches the interface only from the
                                // picker's callback, after both angles are parsed with the degree
                                // sign removed.
                                mScInterface.shapeToolsPanelCallBack(it)
                            }
                        )
                    }

                    2314 -> {
                        SingleSlidingChoiceView().show(
                            context,
                            "请选择要使用的多边形",
                            SCShapeData.getPolygonSelectData(),
                            0,
                            { _: String, position: Int ->
                                it.polygonNumber = position + 5
                                mScInterface.shapeToolsPanelCallBack(it)
                            }
                        )
                    }

                    2101 -> {
                        // Assumes the view's context is an Activity; any other context makes this
                        // cast throw.
                        SCTableSettingsDialog(context as Activity) { row: Int, column: Int ->
                            it.rowNumber = row
                            it.columnsNumber = column
                            mScInterface.shapeToolsPanelCallBack(it)
                        }
                    }

                    5000 -> {
                        // Code 5000 needs no dialog; it always sends 4 rows by 1 column.
                        it.rowNumber = 4
                        it.columnsNumber = 1
                        mScInterface.shapeToolsPanelCallBack(it)
                    }
                    else -> mScInterface.shapeToolsPanelCallBack(it)
                }
            }
        }
        findViewById<ImageView>(R.id.closeImage).setNoDoubleClickCallback {
            hide()
        }
        // The panel is its own touch listener, which makes the whole panel the drag handle.
        setOnTouchListener(this)
    }

    // 拖动面板，超出屏幕范围时不移动
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true still consumes the event, even when it cannot be used.
        if (event == null) return true
        if (v == null) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mFirstTouchX = event.x
                mFirstTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Because the panel moves under the finger, local coordinates keep returning near
                // the down point, so each delta is only the movement since the last applied move.
                val excLeft = event.x - mFirstTouchX
                val excTop = event.y - mFirstTouchY
                val left = (((layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) + excLeft).toInt()
                val top = (((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + excTop).toInt()
                if (left < 0) {
                    // A negative left is allowed only while more than 70 dp of the panel stays on
                    // screen. At density 3 with width 540 px, left -300 leaves 240 px and is
                    // accepted, while left -340 leaves 200 px and is rejected.
                    val currentLeft = left + width
                    if (currentLeft <= DisplayUtils.dp2px(context, 70f)) {
                        return true
                    }
                }
                // Keeps at least 200 dp between the panel's left edge and the right edge of the
                // screen.
                if (left > DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(context, 200f)) {
                    return true
                }
                if (top < 0) {
                    return true
                }
                // The top can go no lower than 60 dp above the bottom of the screen.
                if (top > DisplayUtils.getScreenHeightPixels(context) - DisplayUtils.dp2px(context, 60f)) {
                    return true
                }

                // Any rejected move returns before this point, so neither margin changes; a
                // diagonal drag that is out of bounds on one axis stops on both.
                setMarginLeft(left)
                setMarginTop(top)
            }
            MotionEvent.ACTION_UP -> {
                // The tap is forwarded as a click, because this listener consumes every event.
                v.performClick()
            }

        }
        return true
    }

    companion object {
        /**
         * Number of grid columns, which is also the span of a header row.
         */
        const val SPAN_COUNT = 3
    }

}
