/*
 * Builds one option view by inflating a title label, a rate label and an indicator into this
 * LinearLayout. Callers then set the two label texts and a selected state. setSelect keeps
 * mIsSelected, both labels' isSelected flags and the indicator's visibility in step.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion.multiple

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/**
 * 选项
 */
class SCChoiceQuestionOptionLayout : LinearLayout {

    private var mOptionTitleTV: TextView
    private var mOptionRateTV: TextView
    private var mIndicatorView: View

    /**
     * This is public and writable, so assigning it directly skips the view updates that setSelect
     * performs.
     */
    var mIsSelected = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
            context: Context, attrs: AttributeSet,
            defStyle: Int
    ) : super(context, attrs, defStyle)

    /**
     * This runs after whichever constructor's super call, so all three overloads inflate the same
     * layout and find the same views.
     */
    init {
        // Passing this as the root attaches the inflated children here, so the lookups below
        // search those children.
        val rootView = LayoutInflater.from(context).inflate(
            R.layout.live_view_choice_question_option_title,
            this
        )
        // This replaces any layout params passed in from XML with wrap-content sizes and a 15dp
        // end margin.
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginEnd = DisplayUtils.dp2px(context, 15.0f)
        }
        mOptionTitleTV = rootView.findViewById(R.id.optionTitleTV)
        mOptionRateTV = rootView.findViewById(R.id.optionRateTV)
        mIndicatorView = rootView.findViewById(R.id.indicatorView)
    }

    /**
     * 选项标题
     */
    fun setOptionTitle(optionTitle: String) {
        mOptionTitleTV.text = optionTitle
    }

    /**
     * 选项数据
     */
    fun setOptionRote(optionRote: String) {
        mOptionRateTV.text = optionRote
    }

    /**
     * 设置是否是选中状态
     * @param isSelected 是否选中
     */
    fun setSelect(isSelected: Boolean) {
        // The flag is stored before the views are updated, so it matches the last value passed in
        // here.
        mIsSelected = isSelected
        mOptionTitleTV.isSelected = isSelected
        mOptionRateTV.isSelected = isSelected
        if (isSelected) {
            mIndicatorView.beVisible()
        } else {
            mIndicatorView.beInvisible()
        }
    }

}
