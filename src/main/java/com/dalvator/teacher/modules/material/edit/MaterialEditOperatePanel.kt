/*
 * Inflates a row of edit, copy, rotate, delete and sort buttons into itself and sends each
 * button's click to a single IMaterialEditAction. Click listeners are attached only when
 * setActionListener is called, so buttons do nothing until then. The host may hide the sort button
 * with showSortBtn.
 */
package com.dalvator.teacher.modules.material.edit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.teacher.R

class MaterialEditOperatePanel : ConstraintLayout {
    /**
     * Only read inside click lambdas, which exist only after setActionListener assigns it.
     */
    private lateinit var mAction: IMaterialEditAction

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors delegate here, so the layout is inflated exactly once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_material_edit_operate_panel, this, true)

    }


    fun setActionListener(action: IMaterialEditAction) {
        this.mAction = action
        // Calling again replaces the action and re-registers all five listeners.
        setMenuOnClickListener()
    }

    private fun setMenuOnClickListener() {
        // Each lambda reads mAction at click time, so it always uses the latest action set.
        findViewById<AppCompatTextView>(R.id.editBtn).setOnClickListener {
            mAction.edit()
        }
        findViewById<AppCompatTextView>(R.id.copyBtn).setOnClickListener {
            mAction.copy()
        }
        findViewById<AppCompatTextView>(R.id.rotateBtn).setOnClickListener {
            mAction.rotate()
        }
        findViewById<AppCompatTextView>(R.id.deleteBtn).setOnClickListener {
            mAction.delete()
        }
        findViewById<AppCompatTextView>(R.id.sortBtn).setOnClickListener {
            mAction.sort()
        }
    }

    /**
     * Only toggles the sort button through the beVisible and beGone extensions; other buttons are
     * unaffected.
     */
    fun showSortBtn(isShow: Boolean) {
        if (isShow) {
            findViewById<AppCompatTextView>(R.id.sortBtn).beVisible()
        } else {
            findViewById<AppCompatTextView>(R.id.sortBtn).beGone()
        }
    }

    interface IMaterialEditAction {
        fun edit()
        fun rotate()
        fun copy()
        fun delete()
        fun sort()
    }
}
