/*
 * Uploads a file as a multipart request, using the secret key of the workspace at currentPosition.
 * The asynchronous result is routed through UploadFileResolver to the caller's UploadFileCallback.
 */
package com.belrolin.mvp.apis

import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo
import com.belrolin.mvp.model.FuguFileDetails
import com.belrolin.mvp.model.FuguUploadImageResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.MultipartParams
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.utils.FuguUtils
import com.belrolin.mvp.utils.ProgressRequestBody
import okhttp3.MultipartBody

class ApiUploadFile {

    fun uploadFileServerCall(taggedUsers: ArrayList<Int>, textMessage: String, uuid: String, url: String, messageIndex: Int, messageType: Int,
                             fileDetails: FuguFileDetails?,
                             dimens: ArrayList<Int>,
                             fileBody: ProgressRequestBody,
                             filePart: MultipartBody.Part,
                             workspaceInfoList:ArrayList<WorkspacesInfo>,
                            currentPosition:Int, uploadFileCallback: UploadFileCallback) {
        // currentPosition must be a valid index into workspaceInfoList. This lookup sits outside
        // the try, so an index out of range throws to the caller instead of being printed.
        val fuguSecretKey: String = workspaceInfoList.get(currentPosition).fuguSecretKey

        try {
            // The secret key, device type 1 and app version go both into the form fields and as
            // separate arguments to uploadFile.
            val params = MultipartParams.Builder()
                    .add("app_secret_key", fuguSecretKey)
                    .add("app_version", FuguUtils.APP_VERSION)
                    .add("file_name", fileDetails?.fileName)
                    .add("message_type", messageType)
                    .add("device_type", 1)
                    .build()
            // The call is only queued here and the result arrives later through the resolver. The
            // catch below therefore covers building and queuing the request, not network errors.
            RestClient.getApiInterface().uploadFile(fuguSecretKey
                    , 1
                    , FuguUtils.APP_VERSION, filePart, params.map)
                    .enqueue(UploadFileResolver(uploadFileCallback))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The caller implements this to receive either the parsed upload response or an APIError.
     */
    interface UploadFileCallback {
        fun onSuccess(fuguUploadImageResponse: FuguUploadImageResponse)
        fun onFailure(error: APIError)
    }
}
