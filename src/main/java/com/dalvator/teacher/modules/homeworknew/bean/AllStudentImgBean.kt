/*
 * Carries homework image entries and optional callbacks for correcting and adding another
 * correction.
 */
package com.dalvator.teacher.modules.homeworknew.bean

data class AllStudentImgBean(
    var arrayOfImgList: ArrayList<SHomeworkImgIntentBean>,
    val onClickedCorrectHomework: (() -> Unit)? = null,
    val onClickedAddOtherCorrect: (() -> Unit)? = null
)
