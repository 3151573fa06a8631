/*
 * Posts an uploaded file as a comment on one material page. A null upload result sets the view
 * model's failure to DataError and sends nothing. Otherwise the file URL is wrapped in a JSON
 * array and passed to viewModel.httpRequest with three blocks: the service call, one that sets
 * requestCreateNewPanSuccess to true, and one that puts the error into failure.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.teacher.bean.UploadFileResult

class CreateNewPanResultHandler (private val viewModel: MaterialDetailViewModel,
                                 private val materialId: String,
                                 private val materialPageId: String):(UploadFileResult?)->Unit{
    override fun invoke(result: UploadFileResult?) {
        // Without a result there is no file_url to post, so the method returns before any request.
        result?:let{
            viewModel.failure.value = Failure.DataError
            return
        }
        viewModel.httpRequest(
            {
                // Comment payload: a single entry of type 1 holding the uploaded file's URL
                val resultBody = StringBuffer()
                    .append("[")
                    .append("{")
                    .append("\"type\":")
                    .append(1)
                    .append(",")
                    .append("\"data\":{")
                    .append("\"file_url\":\"")
                    .append(result.file_url)
                    .append("\"")
                    .append("}}")
                    .append("]")
                // The body is plain JSON text; for a file_url of a/b.png it reads
                // [{"type":1,"data":{"file_url":"a/b.png"}}].
                viewModel.service.requestCreateMaterialPageComments(materialId,materialPageId, resultBody.toString())
            },
            {
                viewModel.requestCreateNewPanSuccess.value=true
            },
            {
                viewModel.failure.value = it
            }
        )
    }
}
