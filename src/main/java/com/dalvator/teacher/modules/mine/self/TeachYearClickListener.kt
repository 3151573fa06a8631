/*
 * Shows a one-column picker for teaching years, seeded from the user's current teach year. The
 * picked label goes to TeachYearSelectListener, which reaches the activity through this listener
 * to update the view model.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.dalvator.common.view.SingleSlidingChoiceView
import com.dalvator.teacher.modules.mine.self.datas.SelfInfoDatas

internal class TeachYearClickListener(val activity: TeacherMoreInfoActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        // A missing teach year falls back to "0". Parts second and first of the result are passed
        // to the picker in that order.
        val codeData = SelfInfoDatas.teachYearData(activity.mUserData?.teachYear ?: "0")
        SingleSlidingChoiceView().show(
            activity,
            "教龄",
            codeData.second,
            codeData.first,
            TeachYearSelectListener(this)
        )
    }
}

/**
 * The teach-year picker's answer: "5年" is sent as teach year "5".
 */
internal class TeachYearSelectListener(private val owner: TeachYearClickListener) :
    (String, Int) -> Unit {
    override fun invoke(strData: String, i: Int) {
        // The index argument is unused, and only the label is sent.
        owner.activity.mViewModel.updateLectureInfo(teachYear = strData.replace("年", ""))
    }
}
