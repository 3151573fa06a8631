/*
 * Removes each 年 from the picked year text, so "1990年" becomes "1990", and saves it as birthyear
 * through the view model.
 */
package com.dalvator.teacher.modules.mine.self

class BirthYearSelectListener(private val owner: TeacherMoreInfoActivity) : (String, Int) -> Unit {
    override fun invoke(strData: String, i: Int) {
        //更新接口
        owner.mViewModel.updateLectureInfo(birthyear = strData.replace("年", ""))
    }
}
