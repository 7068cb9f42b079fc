package com.belrolin.mvp.util

import com.belrolin.mvp.model.Message
import com.belrolin.mvp.model.Reaction

/**
 * Applies reactions to a message: a user holds at most one emoji per message, and picking the
 * emoji already held takes it back (published as an empty emoji).
 */
class EmojiReceived(private val userId: Long, private val updateAndPublishEmoji: UpdateAndPublishEmoji) {

    interface UpdateAndPublishEmoji {
        fun updateAndPublishEmoji(emoji: String, selectedPos: Int, messageList: ArrayList<Message>,
                                  isToBePublished: Boolean, sentEmpty: Boolean)
    }

    fun onEmojiSelected(emoji: String, selectedPos: Int, messageList: ArrayList<Message>) {
        val message = messageList[selectedPos]
        val old = message.reactions.orEmpty()
        val takenBack = old.any { it.emoji == emoji && userId in it.users }
        val reactions = ArrayList<Reaction>()
        for (reaction in old) {
            val users = ArrayList(reaction.users - userId)
            if (users.isNotEmpty()) reactions.add(Reaction(reaction.emoji, users))
        }
        if (!takenBack) {
            reactions.find { it.emoji == emoji }?.users?.add(userId) ?: reactions.add(Reaction(emoji, arrayListOf(userId)))
        }
        message.setReactions(reactions)
        updateAndPublishEmoji.updateAndPublishEmoji(emoji, selectedPos, messageList, true, takenBack)
    }

    /** Another member reacted; the socket event carries the message's whole reaction list. */
    fun onEmojiReceived(muid: String, emoji: String, reactions: ArrayList<Reaction>, messageList: ArrayList<Message>) {
        val position = messageList.indexOfFirst { it.muid == muid }
        if (position == -1) return
        messageList[position].setReactions(reactions)
        updateAndPublishEmoji.updateAndPublishEmoji(emoji, position, messageList, false, false)
    }
}
