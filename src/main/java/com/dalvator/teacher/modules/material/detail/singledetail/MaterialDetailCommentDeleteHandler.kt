/*
 * Handles a delete click on one comment item by opening a confirm dialog whose OK button runs
 * MaterialDetailCommentDeleteConfirmAction.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.view.View

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentBean

class MaterialDetailCommentDeleteHandler(val activity: MaterialDetailActivity): (View, Any) -> Unit {
    override fun invoke(view: View, item: Any) {
        (item as? MaterialPageCommentBean)?.let { bean ->
            if (!bean.materialPageCommentId.isNullOrEmpty()){
                // Passing this handler lets the confirm action reach the activity and its view
                // model.
                TwoButtonDialog(activity, "提示", "确定删除该教案吗？",
                    onOk = MaterialDetailCommentDeleteConfirmAction(this,bean))
            }
        }
    }

}
