/*
 * On click, opens a text-and-image dialog for the lecturer's certificates, filled in with the
 * saved images. The add-image action sets the activity's selectImgType to the certificate type and
 * then opens its image picker. Confirm wraps the images and text in UpdateLecturerDescription and
 * saves them as JSON in the certificate field.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.google.gson.Gson
import com.dalvator.teacher.modules.mine.bean.SelectImgBean
import com.dalvator.teacher.modules.mine.bean.UpdateLecturerDescription
import com.dalvator.teacher.modules.mine.self.panel.EditTextAndImageDialog

class CertificateClickListener(private val owner: TeacherMoreInfoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // Nothing happens while the activity's user data is still null.
        owner.mUserData?.let {
            val list = ArrayList<SelectImgBean>()
            if (it.lectureDetail?.certificate?.images.isNullOrEmpty()) {
                // With no saved certificates, the list holds only the add-image tile.
                list.add(SelectImgBean("", "", SelfIntroductionImgAdapter.VIEW_TYPE_ADD_IMG))
            } else {
                it.lectureDetail?.certificate?.images!!.forEach {
                    // A missing fileUrl becomes an empty string, and fileId is passed unchanged.
                    list.add(SelectImgBean(it.fileUrl ?: "", it.fileId, SelfIntroductionImgAdapter.VIEW_TYPE_ADD_SHOW_IMAGE))
                }
                // The add-image tile always comes last, so two saved certificates give a list of
                // three items.
                list.add(SelectImgBean("", "", SelfIntroductionImgAdapter.VIEW_TYPE_ADD_IMG))
            }
            // The dialog is kept in the activity's editTextAndImageDialog field, and the middle
            // argument of UpdateLecturerDescription is null.
            owner.editTextAndImageDialog = EditTextAndImageDialog(owner,
                "获得证书",
                "请添加证书，仅支持添加图片",
                "",
                list,
                false,
                addImageCallback = {
                    // image type 3: certificate
                    owner.selectImgType = TeacherMoreInfoActivity.TYPE_SELECT_CERTIFICATE_IMG
                    owner.showSelectImagePanel()
                }, confirmCallback = { msg, imgBeans ->
                    //更新数据
                    val imagesDescription = UpdateLecturerDescription(
                        imgBeans,
                        null,
                        msg
                    )
                    owner.mViewModel.updateLectureInfo(certificate = Gson().toJson(imagesDescription))
                })
        }
    }
}
