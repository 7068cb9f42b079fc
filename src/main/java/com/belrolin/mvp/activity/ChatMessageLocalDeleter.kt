/*
 * Forwards GeMessageObject's local delete of an id to ChatActivity's messageAdapter image list,
 * when the adapter exists.
 */
package com.belrolin.mvp.activity

import com.belrolin.mvp.util.GeMessageObject

class ChatMessageLocalDeleter (private val activity: ChatActivity) : GeMessageObject.UpdateChatData{

    override fun deleteMessageFromLocal(id: String) {
        activity.messageAdapter?.deleteImageFromImageList(id)
    }
}
