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

    /** The signed-in user picked an emoji on the message at selectedPos. */
    fun onEmojiSelected(emoji: String, selectedPos: Int, messageList: ArrayList<Message>) {
        val message = messageList[selectedPos]
        val takenBack = message.reactions?.any { it.emoji == emoji && it.users.contains(userId) } == true
        val reactions = withoutUser(message.reactions, userId)
        if (!takenBack) {
            val reaction = reactions.find { it.emoji == emoji }
            if (reaction != null) {
                reaction.users.add(userId)
            } else {
                reactions.add(Reaction(emoji, arrayListOf(userId)))
            }
        }
        message.reactions = reactions
        updateAndPublishEmoji.updateAndPublishEmoji(emoji, selectedPos, messageList, true, takenBack)
    }

    /** Another member reacted; the socket event carries the message's whole reaction list. */
    fun onEmojiReceived(muid: String, emoji: String, reactions: ArrayList<Reaction>, messageList: ArrayList<Message>) {
        val position = messageList.indexOfFirst { it.muid == muid }
        if (position == -1) {
            return
        }
        messageList[position].reactions = reactions
        updateAndPublishEmoji.updateAndPublishEmoji(emoji, position, messageList, false, false)
    }

    private fun withoutUser(reactions: ArrayList<Reaction>?, userId: Long): ArrayList<Reaction> {
        val list = ArrayList<Reaction>()
        for (reaction in reactions ?: ArrayList()) {
            val users = ArrayList(reaction.users.filter { it != userId })
            if (users.isNotEmpty()) {
                list.add(Reaction(reaction.emoji, users))
            }
        }
        return list
    }
}
