package com.belrolin.mvp.ui.home

import android.content.Context
import android.content.Intent
import com.belrolin.mvp.activity.ChatActivity
import com.belrolin.mvp.model.FuguConversation
import com.google.gson.Gson

// Rows of the home list and of the home search: the label with the unread count and the last
// message; a tap opens the chat.
class ConversationAdapter(onOpen: () -> Unit = {}) : RowAdapter<FuguConversation>(
    { c, _ -> (if ((c.unreadCount ?: 0) > 0) "${c.label} (${c.unreadCount})" else c.label) to c.message },
    { c, _ ->
        openChat(context, c)
        onOpen()
    }) {

    // Newest first; the server's ISO UTC times sort as strings.
    fun show(conversations: Collection<FuguConversation>) {
        items = conversations.sortedByDescending { it.dateTime ?: "" }
    }
}

fun openChat(context: Context, conversation: FuguConversation) {
    context.startActivity(Intent(context, ChatActivity::class.java).putExtra("conversation", Gson().toJson(conversation)))
}
