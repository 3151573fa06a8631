/*
 * A drawing-editor toolbar that inflates its menu layout and, once bindEditor hands it an
 * SCDrawLayout, turns taps on undo, redo, eraser and rotate into IDrawLayoutAction calls. Crop
 * taps go to the optional IOperationAction from bindListener. The pen and tools buttons open two
 * lazily built bottom-sheet dialogs. Their listeners close the sheet, restore the eraser icon and
 * apply the chosen brush or shape. preBrushOpt keeps the last pen picked so that a later shape
 * pick can leave eraser mode, and bindEditor must run before any tap or setupBrushOption call
 * because action is lateinit.
 */
package com.dalvator.teacher.modules.homework.draweditor

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.collapseBottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homework.callback.IDrawLayoutAction
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPenWidthType
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeDescription
import com.dalvator.teacher.modules.live.menu.SCMenuBrushToolsInterface
import com.dalvator.teacher.modules.live.panels.shape.SCShapeImageBean
import com.dalvator.teacher.modules.live.panels.shape.SCShapeToolsInterface

class DrawMenuLayout: ConstraintLayout  {

    /**
     * Stays null until bindListener runs, and until then the safe call turns crop taps into
     * no-ops.
     */
    private var menuInterface: IOperationAction? = null
    /**
     * Assigned only in bindEditor; any tap or setupBrushOption before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var action: IDrawLayoutAction
    /**
     * Changed only by the brush sheet listener, never by the eraser, so it still holds the last
     * real pen while erasing.
     */
    private var preBrushOpt = SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColorBlue, SCBrushWidthType.BRUSH_WIDTH_NORMAL)
    /**
     * Created when bindEditor attaches its listener, while the dialog below is only built on the
     * first tools tap.
     */
    private val mImageToolsView: DrawEditorImageToolsLayout by lazy {  DrawEditorImageToolsLayout(context) }
    private val mImageToolsDialog: MaterialDialog by lazy {
        val m = MaterialDialog(context, BottomSheet()).collapseBottomSheet()
        m.customView(view = mImageToolsView)
        m
    }

    private val mBrushToolsView: DrawEditorBrushToolsLayout by lazy { DrawEditorBrushToolsLayout(context) }
    private val mBrushToolsDialog: MaterialDialog by lazy {
        // The pen sheet wraps its content height, whereas the shape sheet uses the default
        // BottomSheet layout mode.
        val m = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).collapseBottomSheet()
        m.customView(view = mBrushToolsView)
        m
    }

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Attaching to this ConstraintLayout makes the inflated children its own, which is what
        // lets the findViewById calls below find tvPen, tvEraser and the others.
        LayoutInflater.from(context).inflate(R.layout.custom_coach_editor_menu, this, true)
    }

    fun bindEditor(picEditLayout: SCDrawLayout) {
        // The draw layout serves as the IDrawLayoutAction target for every menu button and for
        // setupBrushOption.
        this.action = picEditLayout
        setMenuOnClickListener()

        val shapeListener = object : SCShapeToolsInterface {
            override fun shapeToolsPanelCallBack(shapeData: SCShapeImageBean) {
                mImageToolsDialog.dismiss()
                resetEraserMenuIcon()
                // A clear colour means the eraser is active, so the remembered pen is re-applied,
                // which also resets the pen icon.
                if(picEditLayout.mDrawManager.mBrushOption.color == SCBrushColor.SCBrushColorClear) {
                    Logger.d("mBrushOption:${picEditLayout.mDrawManager.mBrushOption}")
                    setupBrushOption(preBrushOpt)
                }
                // Only codes from 1000 to 5020 build a shape, so code 1003 reaches changeShape
                // while code 50 gets only the dismiss and brush reset above.
                if (shapeData.code in 1000..5020
                    && shapeData.code != 101
                    && shapeData.code != 100) {
                    // 图形 id
                    val imagineShapeId = SCDataModelBean.getNextEntityID(true)
                    val imagineS = SCShapeDescription(imagineShapeId)
                    // 多边形个数
                    imagineS.mNumOfSides = shapeData.polygonNumber
                    // 垂直个数
                    imagineS.mVerticalCount = shapeData.rowNumber
                    // 水平个数
                    imagineS.mHorizontalCount = shapeData.columnsNumber
                    // 角度1
                    imagineS.mAngleOne =
                        (shapeData.angleOfTriangle1 * Math.PI / 180).toFloat()
                    // 角度2
                    imagineS.mAngleTwo =
                        (shapeData.angleOfTriangle2 * Math.PI / 180).toFloat()
                    // 图形编号
                    imagineS.mImageCode = shapeData.toStudentCode
                    // Without a path, mImageUrl keeps whatever SCShapeDescription set for it.
                    if (null != shapeData.drawImagePath) {
                        imagineS.mImageUrl = shapeData.drawImagePath
                    }
                    // The raw panel code goes along with the description, so the draw manager
                    // decides the shape kind from the code.
                    picEditLayout.mDrawManager.changeShape(
                        shapeData.code, imagineS
                    )
                }
            }
        }
        mImageToolsView.setupOnClickListener(shapeListener)

        val brushListener = object : SCMenuBrushToolsInterface {
            override fun menuClicked(options: SCBrushOpt) {
                mBrushToolsDialog.dismiss()
                resetEraserMenuIcon()
                // The option is applied before it is stored, and storing it makes it the pen a
                // later shape pick restores.
                setupBrushOption(options)
                preBrushOpt = options
            }
        }
        mBrushToolsView.setupOnClickListener(brushListener)
    }

    /**
     * Blue gets the blue pen icon and every other colour, clear included, gets the red one. The
     * option is then forwarded to the draw layout, and with no argument it sets a blue,
     * normal-width line.
     */
    fun setupBrushOption(options: SCBrushOpt = SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColorBlue, SCBrushWidthType.BRUSH_WIDTH_NORMAL)) {
        val color = options.color
        when(color) {
            SCBrushColor.SCBrushColorBlue -> {
                this.findViewById<AppCompatTextView>(R.id.tvPen).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_editor_tools_pen_blue, 0, 0)
            }
            else -> {
                this.findViewById<AppCompatTextView>(R.id.tvPen).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_editor_tools_pen_red, 0, 0)
            }
        }
        action.changeBrush(options)
    }

    private fun setMenuOnClickListener() {
        this.findViewById<AppCompatTextView>(R.id.tvUnDo).setOnClickListener {
            action.undo()
        }
        this.findViewById<AppCompatTextView>(R.id.tvReDo).setOnClickListener {
            action.redo()
        }
        this.findViewById<AppCompatTextView>(R.id.tvEraser).apply {
            this.setNoDoubleClickCallback {
                this@DrawMenuLayout.findViewById<AppCompatTextView>(R.id.tvEraser).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_editor_tools_eraser_selected, 0, 0)
                this@DrawMenuLayout.findViewById<AppCompatTextView>(R.id.tvPen).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_editor_tools_pen, 0, 0)

                // The eraser is a line brush in the clear colour at highlight width. The pen icon
                // switches to its neutral drawable until a pen or shape pick sets it again.
                action.changeBrush(SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColorClear, SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT, SCPenWidthType.PEN_WIDTH_NORMAL))
            }
        }
        this.findViewById<AppCompatTextView>(R.id.tvCrop).apply {
            this.setNoDoubleClickCallback {
                menuInterface?.onCrop()
            }
        }
        this.findViewById<AppCompatTextView>(R.id.tvRotate).apply {
            this.setNoDoubleClickCallback {
                action.rotate(90f)
            }
        }
        this.findViewById<AppCompatTextView>(R.id.tvTools).apply {
            this.setNoDoubleClickCallback {
                // The recent-shapes row is refreshed on every tap, even when the sheet is already
                // open and is not shown again.
                mImageToolsView.reloadRecentlyIcon()
                if (!mImageToolsDialog.isShowing)
                    mImageToolsDialog.show()
            }
        }
        // Unlike the other tool buttons, the pen uses a plain click listener, and the isShowing
        // check keeps a second tap from re-showing an open sheet.
        this.findViewById<AppCompatTextView>(R.id.tvPen).setOnClickListener {
            if(!mBrushToolsDialog.isShowing)
                mBrushToolsDialog.show()
        }

    }

    /**
     * Both sheet listeners call this so the eraser looks unselected once a pen or shape is chosen;
     * setMenuOnClickListener selects it again.
     */
    fun resetEraserMenuIcon() {
        this.findViewById<AppCompatTextView>(R.id.tvEraser).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_editor_tools_eraser, 0, 0)
    }

    fun bindListener(menuInterface: IOperationAction) {
        this.menuInterface = menuInterface
    }

    /**
     * Each flag sets both the enabled state and the icon of its button, so passing false, true
     * leaves undo disabled and greyed while redo stays usable.
     */
    fun resetBackAndForward(backwardEnabled: Boolean, forwardEnabled: Boolean) {
        this.findViewById<AppCompatTextView>(R.id.tvUnDo).let {
            it.isEnabled = backwardEnabled
            it.setCompoundDrawablesWithIntrinsicBounds(0, backwardEnabled.switch(R.drawable.icon_editor_tools_undo, R.drawable.icon_editor_tools_undo_disable), 0, 0)
        }

        this.findViewById<AppCompatTextView>(R.id.tvReDo).let {
            it.isEnabled = forwardEnabled
            it.setCompoundDrawablesWithIntrinsicBounds(0, forwardEnabled.switch(R.drawable.icon_editor_tools_redo, R.drawable.icon_editor_tools_redo_disable), 0, 0)
        }
    }
}
