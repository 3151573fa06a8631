/*
 * On click, opens a text-and-image dialog for reviews from students and parents, showing the
 * images already saved. Before the image picker opens, selectImgType is set to the evaluation
 * type. Confirm packs the edited images and text into UpdateLecturerDescription and stores the
 * JSON as the evaluation field.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.google.gson.Gson
import com.dalvator.teacher.modules.mine.bean.SelectImgBean
import com.dalvator.teacher.modules.mine.bean.UpdateLecturerDescription
import com.dalvator.teacher.modules.mine.self.panel.EditTextAndImageDialog

class EvaluationClickListener(private val owner: TeacherMoreInfoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // Without loaded user data the click is ignored.
        owner.mUserData?.let {
            val list = ArrayList<SelectImgBean>()
            if (it.lectureDetail?.evaluation?.images.isNullOrEmpty()) {
                // An empty or missing image list leaves only the add-image tile.
                list.add(SelectImgBean("", "", SelfIntroductionImgAdapter.VIEW_TYPE_ADD_IMG))
            } else {
                it.lectureDetail?.evaluation?.images!!.forEach {
                    // Each saved image becomes a display tile, with a null fileUrl replaced by an
                    // empty string.
                    list.add(SelectImgBean(it.fileUrl ?: "", it.fileId, SelfIntroductionImgAdapter.VIEW_TYPE_ADD_SHOW_IMAGE))
                }
                // The add-image tile is appended after all saved images, so it is always the final
                // item.
                list.add(SelectImgBean("", "", SelfIntroductionImgAdapter.VIEW_TYPE_ADD_IMG))
            }
            // The dialog is stored on the activity, and null fills the middle slot of the saved
            // description.
            owner.editTextAndImageDialog = EditTextAndImageDialog(owner,
                "学员/家长好评",
                "添加图片",
                "",
                list,
                false,
                addImageCallback = {
                    // image type 4: evaluation
                    owner.selectImgType = TeacherMoreInfoActivity.TYPE_SELECT_EVALUATION_IMG
                    owner.showSelectImagePanel()
                }, confirmCallback = { msg, imgBeans ->
                    //更新数据
                    val imagesDescription = UpdateLecturerDescription(
                        imgBeans,
                        null,
                        msg
                    )
                    owner.mViewModel.updateLectureInfo(evaluation = Gson().toJson(imagesDescription))
                })
        }
    }
}
