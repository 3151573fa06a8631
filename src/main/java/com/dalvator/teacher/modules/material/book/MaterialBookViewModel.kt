/*
 * Backs a material book screen: each method sends a MaterialService request through httpRequest
 * and puts the success result into a MutableLiveData for the view to observe. Failures go to
 * BaseViewModel's handleFailure, and the two detail requests log them first. Uploading a cropped
 * image chains two requests, while copying a page needs only one, and both report into the same
 * LiveData.
 */
package com.dalvator.teacher.modules.material.book

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.material.MaterialService
import com.dalvator.teacher.modules.material.bean.MaterialBookDirListBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialUploadCropImageResultBean

import java.io.File

class MaterialBookViewModel(private val service: MaterialService) : BaseViewModel() {
    var requestBookDetailSuccess = MutableLiveData<MaterialDetailOutClassBean>()

    var requestBookDetailDirSuccess = MutableLiveData<MaterialBookDirListBean>()

    /**
     * Set by both requestUploadCropImage and requestCopyBookPage, so observers cannot tell which
     * call produced a value.
     */
    var requestUploadCropImageSuccess = MutableLiveData<MaterialUploadCropImageResultBean>()

    fun requestBookDetail(mBookId: String) {
        httpRequest({ service.requestMaterialOutClassDetail(mBookId, null) }, {
            requestBookDetailSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestBookDetailDir(bookId: String, page: Int) {
        httpRequest({ service.requestBookDetailDir(bookId, page) }, {
            requestBookDetailDirSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestUploadCropImage(fromMaterialId: String, originPageNumber: Int, imagePath: String) {
        // The compressed file at the returned path is uploaded, not the image at imagePath.
        val path = ImageCompressorUtil.lowCompress(
            imagePath, DalvaTorApplication.instance
        )
        val file = File(path)

        // Upload the compressed image first, then register it as a cropped page of the material
        httpRequest({ service.uploadSingleImage(file) }, {
            // A null upload result counts as a DataError and the crop request is never sent.
            if (it == null) {
                handleFailure(Failure.DataError)
                return@httpRequest
            }
            // The uploaded file's file_url ties the crop to the page given by fromMaterialId and
            // originPageNumber.
            httpRequest({ service.requestUploadCropImage(fromMaterialId, originPageNumber, it.file_url) }, {
                requestUploadCropImageSuccess.value = it
            }, {
                handleFailure(it)
            })

        }, {
            handleFailure(it)
        })
    }


    /**
     * Reuses an existing file by fileId, so no upload happens.
     */
    fun requestCopyBookPage(fromMaterialId: String, originPageNumber: Int, fileId: String) {
        httpRequest({ service.requestCopyMaterialBookPageImage(fromMaterialId, originPageNumber, fileId) }, {
            requestUploadCropImageSuccess.value = it
        }, {
            handleFailure(it)
        })
    }
}
