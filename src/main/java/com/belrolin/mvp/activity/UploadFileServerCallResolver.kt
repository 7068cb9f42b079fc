/*
 * Handles the server reply to a chat file or image upload. On success, a background thread formats
 * the reported size and records the returned URL against the local path in CommonData. A UI-thread
 * block then finds the message by muid in the activity's diffUtilMessageList, fills in URLs and
 * upload state, rebuilds messageList and passes it to the adapter, then publishes the message. On
 * failure it either removes the message or gives it a per-type status. All state lives in
 * ChatActivity's lists and maps.
 */
package com.belrolin.mvp.activity

import android.app.AlertDialog
import android.text.TextUtils

import com.belrolin.mvp.adapter.MessageAdapter
import com.belrolin.mvp.constant.FuguAppConstant
import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.model.FuguFileDetails
import com.belrolin.mvp.model.FuguUploadImageResponse
import com.belrolin.mvp.model.Message
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.ResponseResolver

/**
 * messageIndex is where the message is expected in diffUtilMessageList; uuid keys CommonData and
 * unsentMessageMap and stands in for a missing muid.
 */
internal class UploadFileServerCallResolver(private val fileDetails: FuguFileDetails?, private val uuid: String, private val activity: ChatActivity, private val messageIndex: Int, private val taggedUserArray: ArrayList<Int>, private val editTextMsg: String, private val messageType: Int, private val dimensions: ArrayList<Int>) :
        ResponseResolver<FuguUploadImageResponse>() {
    override fun success(fuguUploadImageResponse: FuguUploadImageResponse?) {
        // Size formatting and the CommonData writes run on this thread, and list and adapter work
        // is posted to the UI thread. So the cache entries are written before the list changes.
        Thread {
            if (fileDetails != null) {
                try {
                    // A null response, data or imageSize throws here; the catch leaves fileSize
                    // unchanged, and the CommonData writes below still run.
                    if (!TextUtils.isEmpty(fuguUploadImageResponse!!.data!!.imageSize.toString())) {
                        // Integer division truncates: 512 gives "512 B" and 2048 gives "2 KB".
                        // 3,000,000 gives 2929 KB, which is over 1024, so it becomes 3,000,000 /
                        // 1048576 = "2 MB". Exactly 1,048,576 gives "1024 KB".
                        if (fuguUploadImageResponse.data!!.imageSize!!.toLong() < 1024) {
                            fileDetails.fileSize = fuguUploadImageResponse.data!!.imageSize!!.toLong().toString() + " B"
                        } else if ((fuguUploadImageResponse.data!!.imageSize!!.toLong() / 1024).toInt() > 1024) {
                            fileDetails.fileSize = (fuguUploadImageResponse.data!!.imageSize!!.toLong() / (1048576)).toString() + " MB"
                        } else {
                            fileDetails.fileSize = (fuguUploadImageResponse.data!!.imageSize!!.toLong() / 1024).toString() + " KB"
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // The same local file path is stored under uuid and under the returned URL.
                CommonData.setFilesMap(uuid, fuguUploadImageResponse?.data?.url, fileDetails.filePath)
                CommonData.setFileLocalPath(uuid, fileDetails.filePath)
                CommonData.setCachedFilePath(fuguUploadImageResponse?.data?.url, uuid, fileDetails.filePath)
            }


            activity.runOnUiThread {
                try {
                    // When the reply has no muid, the local uuid is used so the lookup below can
                    // still match.
                    if (fuguUploadImageResponse?.data?.muid == null) {
                        fuguUploadImageResponse?.data?.muid = uuid
                    }

                    // Locate the uploaded message by muid, checking the expected index first
                    if (messageIndex < activity.diffUtilMessageList.size) {

                        // Fast path: the message is still at the index it had when the upload
                        // started.
                        if (activity.diffUtilMessageList.get(messageIndex).muid.equals(fuguUploadImageResponse?.data?.muid)) {
                            activity.messagePosition = messageIndex
                        } else {

                            // Otherwise the whole list is scanned from the end, and the first
                            // match found from the end wins.
                            var i = activity.diffUtilMessageList.size - 1
                            while (i > -1) {

                                if (activity.diffUtilMessageList.get(i).muid.equals(fuguUploadImageResponse?.data?.muid)) {
                                    activity.messagePosition = i
                                    break
                                }
                                i = i - 1
                            }

                            // Only a scan that runs out leaves i at -1; a match breaks out with i
                            // at the found position.
                            if (i == -1)
                                activity.messagePosition = i

                        }
                    } else {

                        var i = activity.diffUtilMessageList.size - 1
                        while (i > -1) {

                            if (activity.diffUtilMessageList.get(i).muid.equals(fuguUploadImageResponse?.data?.muid)) {
                                activity.messagePosition = i
                                break
                            }
                            i = i - 1
                        }

                        if (i == -1)
                            activity.messagePosition = i
                    }


                    // With no match, nothing is updated, the adapter is not refreshed and nothing
                    // is published.
                    if (activity.messagePosition != -1) {

                        activity.diffUtilMessageList.get(activity.messagePosition).filePath = fileDetails?.filePath
                        activity.diffUtilMessageList.get(activity.messagePosition).sentFilePath = fileDetails?.filePath
                        // Download status is also set to the upload-completed value.
                        activity.diffUtilMessageList.get(activity.messagePosition).uploadStatus = FuguAppConstant.UploadStatus.UPLOAD_COMPLETED.uploadStatus
                        activity.diffUtilMessageList.get(activity.messagePosition).downloadStatus = FuguAppConstant.UploadStatus.UPLOAD_COMPLETED.uploadStatus


                        // The thumbnail URL fills both the thumbnail and sharable image fields,
                        // and the 100x100 URL does the same for the 100x100 pair.
                        activity.diffUtilMessageList.get(activity.messagePosition).thumbnailUrl = fuguUploadImageResponse?.data?.getThumbnailUrl()
                        activity.diffUtilMessageList.get(activity.messagePosition).sharableImage_url = fuguUploadImageResponse?.data?.getThumbnailUrl()
                        activity.diffUtilMessageList.get(activity.messagePosition).image_url_100x100 = fuguUploadImageResponse?.data?.getImage_url_100x100()
                        activity.diffUtilMessageList.get(activity.messagePosition).sharableImage_url_100x100 = fuguUploadImageResponse?.data?.getImage_url_100x100()
                        activity.diffUtilMessageList.get(activity.messagePosition).fileName = fileDetails?.fileName

                        activity.diffUtilMessageList.get(activity.messagePosition).url = fuguUploadImageResponse?.data?.url

                        // messagesMap is pointed at the same Message instance, keyed by its muid.
                        activity.messagesMap.put(activity.diffUtilMessageList.get(activity.messagePosition).muid, activity.diffUtilMessageList.get(activity.messagePosition))


                        // The adapter gets a new list built from clone() of each message, not
                        // diffUtilMessageList itself.
                        activity.messageList = ArrayList<Message>()
                        for (message in activity.diffUtilMessageList)
                            activity.messageList.add(message.clone() as Message)

                        activity.messageAdapter?.updateMessageList(activity.messageList)

                        // Publishing needs a channel id of at least 0; the local list is already
                        // updated either way.
                        if (activity.channelId > -1 && activity.messagePosition != -1) {

                            try {
                                // The final muid here is either the server's or the uuid set
                                // above. Exceptions from publishing are caught and ignored.
                                activity.publishImageOrFileOnFaye(taggedUserArray,
                                        editTextMsg,
                                        activity.messagePosition,
                                        fuguUploadImageResponse,
                                        messageType,
                                        fileDetails,
                                        dimensions, fuguUploadImageResponse!!.data?.muid!!)

                            } catch (e: Exception) {

                            }


                        }

                    }

                } finally {

                }
            }
        }.start()
    }

    /**
     * Unlike success, this runs on the calling thread and shows a dialog directly.
     */
    override fun failure(apiError: APIError?) {

        // Only this exact error text removes the message; every other error keeps it and changes
        // its status instead.
        if (apiError?.getMessage().equals("Something went wrong. Please try again later")) {
            try {

                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setMessage(apiError?.getMessage())
                alertDialog.setPositiveButton("Ok", null)
                // Not cancelable, so only the Ok button dismisses it.
                alertDialog.setCancelable(false)
                alertDialog.show()

                // The uuid entry is dropped from unsentMessageMap before the list entry is
                // removed.
                activity.unsentMessageMap.remove(uuid)

                // This removes the failed upload at messageIndex. An index outside the list
                // throws, and the catch below handles it.
                activity.diffUtilMessageList.removeAt(messageIndex)

                // Rebuilt the same way as on success, so the adapter stops showing the removed
                // entry.
                activity.messageList = ArrayList<Message>()
                for (message in activity.diffUtilMessageList)
                    activity.messageList.add(message.clone() as Message)

                activity.messageAdapter?.updateMessageList(activity.messageList)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // A messageIndex outside the list throws on the first get and is caught below, leaving
            // the list and adapter unchanged.
            try {
                // Types other than image, file and video leave messageStatus unchanged.
                when (messageType) {
                    // The status numbers differ by message type: image uses 115, and file and
                    // video use 6.
                    MessageAdapter.IMAGE -> activity.diffUtilMessageList.get(messageIndex).messageStatus = 115
                    MessageAdapter.FILE -> activity.diffUtilMessageList.get(messageIndex).messageStatus = 6
                    MessageAdapter.VIDEO -> activity.diffUtilMessageList.get(messageIndex).messageStatus = 6
                }

                // Upload and download statuses are cleared to 0 for every message type.
                activity.diffUtilMessageList.get(messageIndex).uploadStatus = 0
                activity.diffUtilMessageList.get(messageIndex).downloadStatus = 0

                // Clone and refresh as in the other branches, so the adapter shows the new
                // statuses.
                activity.messageList = ArrayList<Message>()
                for (message in activity.diffUtilMessageList)
                    activity.messageList.add(message.clone() as Message)

                activity.messageAdapter?.updateMessageList(activity.messageList)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
