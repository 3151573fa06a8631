/*
 * Bottom panel of six action buttons for selected materials. setActionListener wires each button
 * to the matching IMaterialEditAction method, and setOpertaeItemType enables or disables buttons
 * for the kind of current selection. Every click forwards mCurrOperateType, so the listener learns
 * what kind of selection was active when the button was pressed. Buttons do nothing until
 * setActionListener is called, since that is where their click handlers are attached.
 */
package com.dalvator.teacher.modules.material.mymaterial

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_material_mult_operate_panel.view.*

class MaterialMultOperatePanel : ConstraintLayout {

    companion object {
        const val TYPE_NULL = 0x00
        const val TYPE_MULT = 0x01
        const val TYPE_SINGLE_DIR = 0x02
        const val TYPE_MULT_DIR = 0x03
        const val TYPE_SINGLE_MATERIAL = 0x04
        const val TYPE_MULT_MATERIAL = 0x05
    }

    // Starts as TYPE_MULT while the inflated buttons keep the enabled states set in the layout, so
    // a first setOpertaeItemType(TYPE_MULT) returns early and leaves those states untouched.
    private var mCurrOperateType: Int = TYPE_MULT

    // Set only through setActionListener. The click lambdas read it at click time, so setting a
    // new action later redirects all clicks.
    private lateinit var mAction: IMaterialEditAction


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }


    private fun init(context: Context, attrs: AttributeSet?) {
        // Attaches the layout's views to this panel, which makes introductionBtn and the other
        // synthetic button references resolvable.
        LayoutInflater.from(context).inflate(R.layout.view_material_mult_operate_panel, this, true)
    }


    fun setActionListener(action: IMaterialEditAction) {
        mAction = action
        setMenuOnClickListener()
    }


    private fun setMenuOnClickListener() {
        introductionBtn.setOnClickListener {
            mAction.introduction(mCurrOperateType)
        }

        editBtn.setOnClickListener {
            mAction.edit(mCurrOperateType)
        }

        renameBtn.setOnClickListener {
            mAction.rename(mCurrOperateType)
        }

        copyBtn.setOnClickListener {
            mAction.copy(mCurrOperateType)
        }

        moveBtn.setOnClickListener {
            mAction.move(mCurrOperateType)
        }

        deleteBtn.setOnClickListener {
            mAction.delete(mCurrOperateType)
        }
    }

    fun setOpertaeItemType(type: Int) {

        // Button states are written only when the selection kind actually changes.
        if (mCurrOperateType == type) {
            return
        }
        mCurrOperateType = type
        // Only a single material enables introduction and edit. Rename needs exactly one item,
        // either a folder or a material. Every type except TYPE_NULL enables copy, move and
        // delete. An unknown value is stored but leaves the buttons as they were.
        when (type) {
            TYPE_NULL -> {
                introductionBtn.isEnabled = false
                editBtn.isEnabled = false
                renameBtn.isEnabled = false
                copyBtn.isEnabled = false
                moveBtn.isEnabled = false
                deleteBtn.isEnabled = false
            }

            TYPE_MULT -> {
                introductionBtn.isEnabled = false
                editBtn.isEnabled = false
                renameBtn.isEnabled = false
                copyBtn.isEnabled = true
                moveBtn.isEnabled = true
                deleteBtn.isEnabled = true
            }

            TYPE_SINGLE_DIR -> {
                introductionBtn.isEnabled = false
                editBtn.isEnabled = false
                renameBtn.isEnabled = true
                copyBtn.isEnabled = true
                moveBtn.isEnabled = true
                deleteBtn.isEnabled = true

            }

            TYPE_MULT_DIR -> {
                introductionBtn.isEnabled = false
                editBtn.isEnabled = false
                renameBtn.isEnabled = false
                copyBtn.isEnabled = true
                moveBtn.isEnabled = true
                deleteBtn.isEnabled = true
            }

            TYPE_SINGLE_MATERIAL -> {
                introductionBtn.isEnabled = true
                editBtn.isEnabled = true
                renameBtn.isEnabled = true
                copyBtn.isEnabled = true
                moveBtn.isEnabled = true
                deleteBtn.isEnabled = true


            }

            TYPE_MULT_MATERIAL -> {
                introductionBtn.isEnabled = false
                editBtn.isEnabled = false
                renameBtn.isEnabled = false
                copyBtn.isEnabled = true
                moveBtn.isEnabled = true
                deleteBtn.isEnabled = true

            }
        }

    }


    // Each callback receives the panel's current type, so one handler can branch on single versus
    // multiple and folder versus material.
    interface IMaterialEditAction {

        fun introduction(type: Int)

        fun edit(type: Int)

        fun rename(type: Int)

        fun move(type: Int)

        fun copy(type: Int)


        fun delete(type: Int)
    }

}
