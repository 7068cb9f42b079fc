package com.belrolin.mvp.util

import com.belrolin.mvp.model.ImageItem
import java.io.File

/** An image of the chat whose file was deleted outside the app leaves the local image list. */
class GeMessageObject(private val updateChatData: UpdateChatData) {

    interface UpdateChatData {
        fun deleteMessageFromLocal(id: String)
    }

    fun removeDeletedImages(imageFiles: List<ImageItem>) {
        imageFiles.filter { !File(it.path).exists() }.forEach { updateChatData.deleteMessageFromLocal(it.muid) }
    }
}
