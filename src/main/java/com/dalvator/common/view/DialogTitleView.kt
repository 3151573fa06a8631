package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet

/**
 * The title bar of a panel shown over a screen (a dialog or a bottom sheet): a TitleView whose
 * back arrow does nothing until setOnBackClickListener says what closes the panel.
 */
class DialogTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitleView(context, attrs, defStyleAttr) {

    init {
        setOnBackClickListener {}
    }
}
