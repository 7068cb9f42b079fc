/*
 * Thread that saves the given message list under the adapter's channelId through ChatDatabase when
 * started.
 */
package com.belrolin.mvp.adapter

import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.model.Message

class MessageAdapterSetReplyThread(
    private val listItems: ArrayList<Message>,
    private val adapter: MessageAdapter
) : Thread() {
    override fun run() {
        super.run()

        ChatDatabase.setMessageList(listItems, adapter.channelId)
    }
}
