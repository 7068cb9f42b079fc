/*
 * Handles the end of one message's file download, reporting to a MessageAdapter. On success, an
 * image is re-encoded as JPEG, tagged with EXIF make, model and date values from the channel and
 * message, added to the adapter's image list and re-sorted, and the message is marked completed;
 * other types skip the image work. Both success paths broadcast a local intent at 100 percent,
 * then store the file path in CommonData and the adapter's message list in ChatDatabase on a
 * background thread. On error the message is marked failed and a 0 percent broadcast is sent.
 */
package com.belrolin.mvp.adapter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.downloader.OnDownloadListener
import com.belrolin.mvp.constant.FuguAppConstant
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.model.ImageItem
import com.belrolin.mvp.model.Message
import com.belrolin.mvp.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * The directory and fileName parameters locate the downloaded file for the image work. The dirPath
 * parameter builds the stored filePath. The position parameter is the adapter row used in
 * broadcasts and list writes.
 */
class MessageAdapterDownloadListener(
    private val currentOrderItem: Message,
    private val dirPath: String,
    private val position: Int,
    private val adapter: MessageAdapter,
    private val directory: String,
    private val fileName: String) : OnDownloadListener {

    override fun onDownloadComplete() {
        Log.e("Progress", "Completed")

        // Only IMAGE messages go through the delayed re-encode and EXIF block; every other type
        // takes the else branch.
        if (currentOrderItem.messageType == MessageAdapter.IMAGE) {

            // A Handler built with no Looper uses the calling thread's looper, and a delay of 0
            // queues the block instead of running it inline. Any Exception in the block is caught
            // at the end, so a failure skips the status update, the broadcast and the storage.
            Handler().postDelayed({
                try {
                    val file = File("$directory${File.separator}$fileName")
                    val bitmapSelect = BitmapFactory.decodeFile(file.absolutePath)
                    val inputStream: InputStream? =
                        adapter.mContext.contentResolver.openInputStream(
                            FileProvider.getUriForFile(
                                adapter.mContext,
                                "com.lpuchat.provider",
                                File(file.absolutePath)
                            )
                        )
                    // Opening this stream truncates the downloaded file, so the bitmap has to be
                    // decoded from it first, on the line above.
                    val output = FileOutputStream(file)
                    // The image is written back at quality 100. If decoding failed, bitmapSelect
                    // is null, and this call throws into the catch below.
                    bitmapSelect.compress(Bitmap.CompressFormat.JPEG, 100, output)
                    val buf = ByteArray(1024)
                    var len: Int
                    len = inputStream!!.read(buf)
                    while (len > -1) {
                        len = inputStream.read(buf)
                        output.write(buf, 0, 0)
                    }
                    output.close()
                    inputStream.close()

                    // Whether the .jpg name exists picks the branch. Otherwise the .jpeg name is
                    // tagged and listed instead.
                    val originalFile = File("$directory${File.separator}${currentOrderItem.fileName}_${currentOrderItem.muid}.jpg")

                    if (!originalFile.exists()) {
                        val file = File("$directory${File.separator}${currentOrderItem.fileName}_${currentOrderItem.muid}.jpeg")
                        val exif = ExifInterface(file.absolutePath)
                        // Outside the chat activity, row 0 gets channelId alone as TAG_MAKE. For
                        // example, channelId 42 gives "42", while any other case with adapter.muid
                        // "m7" gives "42m7". A null channelId throws here and is caught.
                        if (!adapter.isChatActivity() && position == 0) {
                            exif.setAttribute(ExifInterface.TAG_MAKE, "${adapter.channelId!!}")
                        } else {
                            exif.setAttribute(ExifInterface.TAG_MAKE, "${adapter.channelId!!}${adapter.muid}")
                        }
                        exif.setAttribute(ExifInterface.TAG_MODEL, "${currentOrderItem.id}")
                        // Dashes become colons, the T becomes a space, and the first 19 characters
                        // are kept. This gives the EXIF "YYYY:MM:DD HH:MM:SS" layout when
                        // sentAtUtc is an ISO timestamp.
                        exif.setAttribute(ExifInterface.TAG_DATETIME, currentOrderItem.sentAtUtc.replace('-', ':').replace('T', ' ').take(19))
                        exif.saveAttributes()

                        adapter.imageFiles.add(
                            ImageItem(
                                "$directory${File.separator}${currentOrderItem.fileName}_${currentOrderItem.muid}.jpeg",
                                currentOrderItem.muid,
                                "${currentOrderItem.id}",
                                currentOrderItem.sentAtUtc,
                                adapter.messageMap[currentOrderItem.muid]
                            )
                        )
                        // The list is sorted by transitionName in descending order and then
                        // reversed, which leaves it ascending. For example, b, a, c sorts to c, b,
                        // a and reverses to a, b, c. A null transitionName throws.
                        adapter.imageFiles.sortWith(Comparator { o1, o2 -> o2.transitionName!!.compareTo(o1.transitionName!!) })
                        adapter.imageFiles.reverse()
                    } else {
                        // In this branch TAG_MAKE always includes adapter.muid, whatever the
                        // activity or position.
                        val exif = ExifInterface(originalFile.absolutePath)
                        exif.setAttribute(ExifInterface.TAG_MAKE, "${adapter.channelId!!}${adapter.muid}")
                        exif.setAttribute(ExifInterface.TAG_DATETIME, currentOrderItem.sentAtUtc.replace('-', ':').replace('T', ' ').take(19))
                        exif.setAttribute(ExifInterface.TAG_MODEL, "${currentOrderItem.id}")
                        exif.saveAttributes()
                        adapter.imageFiles.add(
                            ImageItem(
                                "$directory${File.separator}${currentOrderItem.fileName}_${currentOrderItem.muid}.jpg",
                                currentOrderItem.muid,
                                "${currentOrderItem.id}",
                                currentOrderItem.sentAtUtc,
                                adapter.messageMap[currentOrderItem.muid]
                            )
                        )
                        adapter.imageFiles.sortWith(Comparator { o1, o2 -> o2.transitionName!!.compareTo(o1.transitionName!!) })
                        adapter.imageFiles.reverse()
                    }
                    // The status is set only after the EXIF work succeeds, so a caught failure
                    // leaves the message in its earlier state.
                    currentOrderItem.downloadStatus =
                        FuguAppConstant.DownloadStatus.DOWNLOAD_COMPLETED.downloadStatus
                    // The stored path is built from dirPath and the message's own fileName. It is
                    // not the directory and fileName used to open the file above.
                    currentOrderItem.filePath = "$dirPath/${currentOrderItem.fileName}"
                    currentOrderItem.unsentFilePath = currentOrderItem.filePath
                    currentOrderItem.sentFilePath = currentOrderItem.filePath

                    val downloadPercents = 100
                    val uuid = currentOrderItem.uuid
                    val downloadStatus = FuguAppConstant.DownloadStatus.DOWNLOAD_COMPLETED.downloadStatus
                    val localIntent = adapter.getIntentExtraData(position, downloadPercents, uuid, downloadStatus)
                    LocalBroadcastManager.getInstance(adapter.mContext)
                        .sendBroadcast(localIntent)
                    // The outer thread only starts an inner thread, so the storage calls run off
                    // the handler's thread. The broadcast has already been sent, so receivers can
                    // see completion before these values are stored.
                    object : Thread() {
                        override fun run() {
                            super.run()
                            Thread {
                                CommonData.setCachedFilePath(
                                    currentOrderItem.url,
                                    currentOrderItem.uuid,
                                    currentOrderItem.filePath
                                )
                                CommonData.setFileLocalPath(
                                    currentOrderItem.uuid,
                                    currentOrderItem.filePath
                                )

                                CommonData.setFilesMap(
                                    currentOrderItem.uuid, currentOrderItem.url,
                                    dirPath + "/" + currentOrderItem.fileName
                                )
                                // The whole adapter message list is saved under the adapter's
                                // channelId, not just this message.
                                ChatDatabase.setMessageList(
                                    adapter.messageList,
                                    adapter.channelId
                                )
                            }.start()
                        }
                    }.start()
                } catch (t: Exception) {
                    t.printStackTrace()
                }
            }, 0)

        } else {

            // For non-image types the fields are updated at once, on the thread that delivered the
            // callback.
            currentOrderItem.downloadStatus =
                FuguAppConstant.DownloadStatus.DOWNLOAD_COMPLETED.downloadStatus
            currentOrderItem.filePath = "$dirPath/${currentOrderItem.fileName}"
            currentOrderItem.unsentFilePath = currentOrderItem.filePath
            currentOrderItem.sentFilePath = currentOrderItem.filePath
            // For videos, all three sharable URL fields are set to the remote url.
            if (currentOrderItem.messageType == MessageAdapter.VIDEO) {
                currentOrderItem.sharableImage_url = currentOrderItem.url
                currentOrderItem.sharableThumbnailUrl = currentOrderItem.url
                currentOrderItem.sharableImage_url_100x100 = currentOrderItem.url
            }

            // Only rows 1 through size minus 1 are replaced. With 5 messages, positions 1 to 4 are
            // written, while 0 and 5 or more are left alone.
            if (position > 0 && position < adapter.messageList.size) {
                adapter.messageList[position] = currentOrderItem
            }
            val downloadPercents = 100
            val uuid = currentOrderItem.uuid
            val downloadStatus = FuguAppConstant.DownloadStatus.DOWNLOAD_COMPLETED.downloadStatus
            val localIntent =
                adapter.getIntentExtraData(position, downloadPercents, uuid, downloadStatus)
            LocalBroadcastManager.getInstance(adapter.mContext).sendBroadcast(localIntent)
            // As in the image path, the nested threads run storage after the broadcast and off the
            // callback thread.
            object : Thread() {
                override fun run() {
                    super.run()
                    Thread {
                        CommonData.setCachedFilePath(
                            currentOrderItem.url,
                            currentOrderItem.uuid,
                            currentOrderItem.filePath
                        )
                        CommonData.setFileLocalPath(
                            currentOrderItem.uuid,
                            currentOrderItem.filePath
                        )
                        CommonData.setFilesMap(
                            currentOrderItem.uuid, currentOrderItem.url,
                            dirPath + "/" + currentOrderItem.fileName
                        )
                        // Written only while that row still holds this message; the list may
                        // have been refreshed or shortened since the download started.
                        if (adapter.messageList.getOrNull(position)?.muid == currentOrderItem.muid) adapter.messageList[position] = currentOrderItem
                        ChatDatabase.setMessageList(adapter.messageList, adapter.channelId)
                    }.start()
                }
            }.start()
        }
    }

    /**
     * The log line appends the two booleans with no separator, for example "onErrortruefalse".
     */
    override fun onError(error: com.downloader.Error) {
        Log.e("Progress", "onError" + error.isConnectionError + error.isServerError)
        // Resetting downloadId to 0 drops the link to the failed request.
        currentOrderItem.downloadId = 0
        currentOrderItem.downloadStatus =
            FuguAppConstant.DownloadStatus.DOWNLOAD_FAILED.downloadStatus
        // The failure broadcast carries 0 percent and the DOWNLOAD_FAILED status for this row and
        // uuid. Nothing is written to CommonData or ChatDatabase on this path.
        val downloadPercents = 0
        val uuid = currentOrderItem.uuid
        val downloadStatus = FuguAppConstant.DownloadStatus.DOWNLOAD_FAILED.downloadStatus
        val localIntent = adapter.getIntentExtraData(position, downloadPercents, uuid, downloadStatus)
        LocalBroadcastManager.getInstance(adapter.mContext).sendBroadcast(localIntent)
    }

}
