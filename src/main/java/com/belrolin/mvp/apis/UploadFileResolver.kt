/*
 * Passes a parsed upload response to ApiUploadFile's callback through onSuccess, and any APIError
 * through onFailure, both unchanged.
 */
package com.belrolin.mvp.apis

import com.belrolin.mvp.model.FuguUploadImageResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.ResponseResolver

class UploadFileResolver(private val uploadFileCallback: ApiUploadFile.UploadFileCallback) :
    ResponseResolver<FuguUploadImageResponse>() {

    override fun success(fuguUploadImageResponse: FuguUploadImageResponse) {
        uploadFileCallback.onSuccess(fuguUploadImageResponse)
    }

    override fun failure(error: APIError) {
        uploadFileCallback.onFailure(error)
    }
}
