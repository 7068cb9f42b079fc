/*
 * Applies an emoji reaction from EmojiReceived. The adapter receives the new list and redraws the
 * selected row on the UI thread, messagesMap stores that message under its muid, and when
 * isToBePublished is set the emoji is published, or an empty string if sentEmpty.
 */
package com.belrolin.mvp.activity

import com.belrolin.mvp.model.Message
import com.belrolin.mvp.util.EmojiReceived

class ReactionEmojiUpdater (
    private val activity: ChatActivity
    ): EmojiReceived.UpdateAndPublishEmoji{

    override fun updateAndPublishEmoji(
        emoji: String, selectedPos: Int, messageList: ArrayList<Message>,
        isToBePublished: Boolean, sentEmpty: Boolean
    ) {

        activity.runOnUiThread {
            activity.messageAdapter?.updateMessageList(messageList)
            activity.messageAdapter?.notifyItemChanged(selectedPos)
        }

        activity.messagesMap[messageList[selectedPos].muid] = messageList[selectedPos]
        if (isToBePublished){
            if (sentEmpty)
                activity.publishEmoji("")
            else
                activity.publishEmoji(emoji)
        }
    }
}
