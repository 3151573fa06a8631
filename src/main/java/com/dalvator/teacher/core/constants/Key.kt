package com.dalvator.teacher.core.constants

/**
 * Keys of the values the app keeps in KV.
 */
object Key {
    const val lastCourseType = "lastCourseType"
    const val payForCommunication = "payForCommunication"
    const val typeOfPublic = "typeOfPublic"
    const val courseName = "courseName"
    const val selectGradeName = "selectGradeName"
    const val selectSubjectName = "selectSubjectName"
    const val teacherAddressBookKey = "teacherAddressBookKey"
    const val studentAddressBookKey = "studentAddressBookKey"
    const val selectMaterialCategories = "selectMaterialCategories"
    const val shapeUsedKey = "shapeUsedKey"

    /**
     * When the third wrong password in a row was given for [phoneNumber].
     */
    fun getLoginByPasswordErrorTimeKey(phoneNumber: String) = "loginByPasswordErrorTime_$phoneNumber"
}
