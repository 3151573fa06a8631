package com.dalvator.teacher.core.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

/**
 * A dialog showing the layout it is given, in the theme it is given; subclasses set up their views
 * in initialize, which runs once the content is set.
 */
abstract class BaseDialog(context: Context, @LayoutRes private val layoutId: Int, @StyleRes themeResId: Int) :
    Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        initialize()
    }

    abstract fun initialize()
}
