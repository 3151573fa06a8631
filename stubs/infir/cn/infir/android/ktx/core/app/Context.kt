// Stand-in for cn.infir.android ktx (app extensions): a drawable read from the context's resources.
package cn.infir.android.ktx.core.app

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

fun Context.getDrawableFromRes(resId: Int): Drawable? = ContextCompat.getDrawable(this, resId)
