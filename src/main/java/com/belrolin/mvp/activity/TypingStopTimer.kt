/*
 * Fires 3 s after start(). Only when isTyping is 1 does it set isTyping to 2 and send a
 * stop-typing event, provided channelId is non-negative and no message is in edit mode;
 * TypingStartTimer does nothing while the value is 2.
 */
package com.belrolin.mvp.activity

import android.os.CountDownTimer
import com.belrolin.mvp.socket.SocketConnection
import com.belrolin.mvp.util.GeneralFunctions

class TypingStopTimer(
    private val activity: ChatActivity,
) : CountDownTimer(3000, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        if (activity.isTyping == 1) {
            activity.isTyping = 2
            if (activity.channelId > -1 && !activity.isMessageInEditMode()) {
                val typingObject = GeneralFunctions().getTypingObject(activity.userName, activity.userId, activity.channelId)
                SocketConnection.stopTyping(typingObject)
            }
        }
    }
}
