/*
 * Handles the save button: it refuses when the material can be edited and otherwise asks for
 * confirmation before saving.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.view.View

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.toast

class MaterialDetailSaveAction(val activity: MaterialDetailActivity): (View) -> Unit {
    override fun invoke(view: View) {
        // mIsCanEdit is taken to mean the material belongs to the user, so it is not saved and
        // only a toast is shown.
        if (activity.mIsCanEdit){
            //如果是自己的资料就不能保存
            activity.toast("不能保存自己的资料")
        } else {
            // With no loaded detail, nothing is shown.
            activity.materialDetail?.let { bean ->
                TwoButtonDialog(activity, "保存资料","保存成功后可以到我的资料库里查看", onOk = MaterialDetailSaveConfirmAction(bean,this))
            }
        }
    }

}
