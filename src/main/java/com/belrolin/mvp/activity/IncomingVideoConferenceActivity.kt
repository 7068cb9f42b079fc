package com.belrolin.mvp.activity

/**
 * Holds the state of an answered incoming conference. The incoming call itself is answered or
 * rejected from its notification (PushReceiver), so there is no screen here.
 */
class IncomingVideoConferenceActivity {

    // True from answering an incoming conference until hanging up; MainActivity reopens the conference on resume while set.
    object IncomingCall {
        var accepted = false

        fun getIncomingConferenceStatus() = accepted
    }
}
