/*
 * Fires once, 800 ms after start(). Unless isTyping is 2, it sets isTyping to 1 and sends a
 * start-typing event through SocketConnection when channelId is non-negative, the message box has
 * text and no message is being edited, then clears startTypingTimer.
 */
package com.belrolin.mvp.activity

import android.os.CountDownTimer
import com.belrolin.mvp.socket.SocketConnection
import com.belrolin.mvp.util.GeneralFunctions

class TypingStartTimer(
    private val activity: ChatActivity,
) : CountDownTimer(800, 800) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        if (activity.isTyping != 2) {
            activity.isTyping = 1
            if (activity.channelId > -1 && activity.etMessage.text.toString().isNotEmpty() && !activity.isMessageInEditMode()) {
                val typingObject = GeneralFunctions().getTypingObject(activity.userName, activity.userId, activity.channelId)
                SocketConnection.startTyping(typingObject)
            }
            activity.startTypingTimer = null
        }
    }
}
