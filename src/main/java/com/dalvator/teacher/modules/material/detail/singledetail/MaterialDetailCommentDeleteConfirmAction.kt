/*
 * Runs when the user confirms deleting a material page comment, and asks the activity's view model
 * to delete that comment by its id.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.teacher.modules.material.bean.MaterialPageCommentBean

class MaterialDetailCommentDeleteConfirmAction(private val handler: MaterialDetailCommentDeleteHandler,private val bean: Any): () -> Unit {
    override fun invoke() {
        // The cast and !! throw if bean is not a MaterialPageCommentBean or has a null id; the
        // handler only builds this action after checking both.
        handler.activity.mViewModel.deleteMaterialPageComments((bean as MaterialPageCommentBean).materialPageCommentId!!)
    }
}
