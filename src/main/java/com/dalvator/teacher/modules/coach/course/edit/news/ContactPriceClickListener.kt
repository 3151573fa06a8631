/*
 * Builds the custom price dialog seeded with the fragment's current per-hour price. A chosen price
 * goes to PricePickedCallback, which checks the range and stores it.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CustomContactPriceSettingDialog

/** Opens the dialog for setting the custom per-hour price. */
class ContactPriceClickListener(private val fragment: CourseCreateNew2Fragment) :
    (View) -> Unit {
  override fun invoke(view: View) {
    CustomContactPriceSettingDialog(
        fragment.requireActivity(),
        fragment.mCourseCreateBean.pricePerHour,
        PricePickedCallback(fragment),
        PriceDismissCallback
    )
  }

}
