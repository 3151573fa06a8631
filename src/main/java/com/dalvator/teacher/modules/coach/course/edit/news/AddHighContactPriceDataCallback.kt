/*
 * Shows a price dialog seeded with the course's high contact price. On confirm, it rejects
 * out-of-range prices with a toast or saves valid ones through the activity's edit request.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CustomContactPriceSettingDialog

internal class AddHighContactPriceDataCallback(
  private val activity: CourseEditNew2Activity
) : Function1<String, Unit> {
  override fun invoke(it: String) {
    // Throws if the course detail has not been loaded yet.
    val price = activity.mCourseDetailBean!!.getHighContactPrice()
    CustomContactPriceSettingDialog(activity, price, { newPrice ->
      when {
        // The accepted range is 4..100 inclusive, so 3 or 101 only shows a toast and sends
        // nothing.
        newPrice < 4 -> {
          ToastUtils.showToast("价格过低")
        }
        newPrice > 100 -> {
          ToastUtils.showToast("价格过高")
        }
        else -> {
          activity.editBean.apply {
            // The edit bean is changed first and then passed to requestEditSingleCourse, so the
            // request carries the new price.
            pricePerHour = newPrice
            // 进行修改课程请求
            activity.requestEditSingleCourse(this)
          }
        }
      }
    }, {
      //取消

    })
  }
}
