package com.dalvator.teacher.modules.material.detail.singledetail

import android.view.View

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentBean

class MaterialDetailCommentDeleteHandler(val activity: MaterialDetailActivity): (View, Any) -> Unit {
    override fun invoke(p1: View, p2: Any) {
        (p2 as? MaterialPageCommentBean)?.let { bean ->
            if (!bean.materialPageCommentId.isNullOrEmpty()){
                TwoButtonDialog(activity, "提示", "确定删除该教案吗？",
                    onOk = MaterialDetailCommentDeleteConfirmAction(this,bean))
            }
        }
    }

}
