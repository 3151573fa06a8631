/*
 * Checks a price picked in the dialog. A valid price is stored in the fragment's course bean and
 * shown in the header label. An out-of-range price only raises a toast and leaves the bean
 * unchanged.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.widget.TextView
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R

/** Accepts a picked price only within 4..100 and shows it in the header. */
class PricePickedCallback(private val fragment: CourseCreateNew2Fragment) :
    (Float) -> Unit {
  override fun invoke(price: Float) {
    // Both bounds are inclusive: 4 and 100 pass, while 3.9 and 100.5 are rejected.
    if (price < 4) {
      ToastUtils.showToast("价格过低")
      return
    } else if (price > 100) {
      ToastUtils.showToast("价格过高")
      return
    }
    fragment.mCourseCreateBean.pricePerHour = price
    fragment.mHeadView.findViewById<TextView>(R.id.customContactTV).apply {
      // For example, 12.5 is displayed as "12.5元/小时/人".
      text = fragment.mCourseCreateBean.pricePerHour.toString() + "元/小时/人"
    }
  }
}
