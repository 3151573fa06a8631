/*
 * Opens a text-and-image dialog for the teacher's self introduction, prefilled from the loaded
 * user data. Saved description images become show-image items. One add-image item is always
 * appended last, whether the image list has entries, is empty or is null. Tapping add sets the
 * activity's select-image type and opens its image panel. Confirming sends the text and selected
 * images to the view model as JSON.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.google.gson.Gson
import com.dalvator.teacher.modules.mine.bean.SelectImgBean
import com.dalvator.teacher.modules.mine.bean.UpdateLecturerDescription
import com.dalvator.teacher.modules.mine.self.panel.EditTextAndImageDialog

internal class SelfIntroductionClickListener(private val activity: TeacherMoreInfoActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        // Nothing happens while the user data is still null.
        activity.mUserData?.let { bean ->
            val selectImgBean = mutableListOf<SelectImgBean>()
            bean.lectureDetail?.description?.images?.let { list ->
                if (list.isNotEmpty()) {
                    // A null file URL becomes an empty string, while fileId is passed as it
                    // stands.
                    list.forEach { imgs ->
                        selectImgBean.add(SelectImgBean(imgs.fileUrl ?: "", imgs.fileId, SelfIntroductionImgAdapter.VIEW_TYPE_ADD_SHOW_IMAGE))
                    }
                    selectImgBean.add(SelectImgBean("", "", SelfIntroductionImgAdapter.VIEW_TYPE_ADD_IMG))
                } else {
                    selectImgBean.add(SelectImgBean("", "", SelfIntroductionImgAdapter.VIEW_TYPE_ADD_IMG))
                }
            } ?: apply {
                // This branch runs when the description or its image list is null. apply only runs
                // the block here, and its result is unused.
                selectImgBean.add(SelectImgBean("", "", SelfIntroductionImgAdapter.VIEW_TYPE_ADD_IMG))
            }
            // The dialog is stored on the activity. UpdateLecturerDescription gets the selected
            // images, then null, then the text, in that order.
            activity.editTextAndImageDialog =
                EditTextAndImageDialog(activity = activity,
                    titleText = "个人介绍",
                    hintMessage = "介绍一下自己个儿...",
                    message = bean.lectureDetail?.description?.text ?: "",
                    datas = selectImgBean,
                    addImageCallback = {
                        activity.selectImgType = TeacherMoreInfoActivity.TYPE_SELECT_SHOW_IMG
                        activity.showSelectImagePanel()
                    },
                    confirmCallback = { content, selectImg ->
                        activity.mViewModel.updateLectureInfo(
                            description = Gson().toJson(
                                UpdateLecturerDescription(
                                    selectImg,
                                    null,
                                    content
                                )
                            )
                        )
                    })
        }
    }
}
