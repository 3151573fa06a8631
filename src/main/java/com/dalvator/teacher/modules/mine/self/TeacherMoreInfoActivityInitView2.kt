package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.dalvator.common.view.SingleSlidingChoiceView
import com.dalvator.teacher.modules.mine.self.datas.SelfInfoDatas

internal class TeacherMoreInfoActivityInitView2(private val activity: TeacherMoreInfoActivity) :
    Function1<View, Unit> {
    override fun invoke(it: View) {
        // With no user data or no teach year, "0" is passed so the picker can still open.
        val codeData = SelfInfoDatas.teachYearData(activity.mUserData?.teachYear ?: "0")
        SingleSlidingChoiceView().show(
            activity,
            "教龄",
            codeData.second,
            codeData.first,
            TeacherMoreInfoActivityInitView21(this)
        )
    }
}
