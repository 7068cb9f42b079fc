package com.belrolin.mvp.videoCall

class WebRTCCallConstants {
    companion object {
        const val VIDEO_CALL_TYPE = "video_call_type"
        const val VIDEO_CALL = 13
        const val DEVICE_PAYLOAD = "device_payload"
        const val DEVICE_ID = "device_id"

        // Same names as FuguAppConstant.JitsiCallType, so both sides compare equal as strings
        enum class JitsiCallType {
            START_CONFERENCE,
            OFFER_CONFERENCE,
            REJECT_CONFERENCE,
            ANSWER_CONFERENCE,
            READY_TO_CONNECT_CONFERENCE
        }
    }
}
