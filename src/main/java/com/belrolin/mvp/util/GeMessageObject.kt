package com.belrolin.mvp.util

import com.belrolin.mvp.model.ImageItem
import java.io.File

/**
 * Keeps the chat's local image list in step with the files on the device: an image whose file was
 * deleted outside the app leaves the list.
 */
class GeMessageObject(private val updateChatData: UpdateChatData) {

    interface UpdateChatData {
        fun deleteMessageFromLocal(id: String)
    }

    fun removeDeletedImages(imageFiles: List<ImageItem>) {
        for (imageItem in ArrayList(imageFiles)) {
            if (!File(imageItem.path).exists()) {
                updateChatData.deleteMessageFromLocal(imageItem.id)
            }
        }
    }
}
