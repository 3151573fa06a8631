/*
 * Shows a two-level province and city picker for the teacher's region, with the saved province and
 * city preselected. The picked pair is sent to the view model as JSON.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.google.gson.Gson
import com.dalvator.common.view.SecondaryLinkageSlidingChoiceView
import com.dalvator.teacher.modules.mine.bean.SubmitRegionData
import com.dalvator.teacher.modules.mine.self.datas.SelfInfoDatas

internal class RegionClickListener(private val activity: TeacherMoreInfoActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        // getRegionData reads region.json and returns a triple. Its first part holds the province
        // list and the preselected positions found from the saved province and city keys. Its
        // second and third parts are given to the picker as its two option levels.
        val firstData = SelfInfoDatas.getRegionData(
            activity, "region.json",
            activity.mUserData?.region?.province?.key,
            activity.mUserData?.region?.city?.key
        )
        // The callback's two indices are used directly on firstData.first.province and that
        // province's city list, so the picker's lists must follow the same order. Both ids go into
        // SubmitRegionData as strings, and the two string arguments are ignored.
        SecondaryLinkageSlidingChoiceView().show(
            activity,
            "地区",
            firstData.second,
            firstData.third,
            Pair(firstData.first.oneSelectPosition, firstData.first.twoSelectPosition)
            ) { optionsOne: Int, optionsTwo: Int, optionsThree: String, _: String ->
                activity.mViewModel.updateLectureInfo(
                    region = Gson().toJson(
                        SubmitRegionData(
                            firstData.first.province[optionsOne].id.toString(),
                            firstData.first.province[optionsOne].city[optionsTwo].id.toString()
                        )
                    )
                )
            }
    }
}
