/*
 * Holds shared string keys and one integer code used for video call extras and payloads.
 */
package com.belrolin.mvp.videoCall

class WebRTCCallConstants {
    companion object {
        const val VIDEO_CALL_TYPE = "video_call_type"
        const val VIDEO_CALL = 13
        const val DEVICE_PAYLOAD = "device_payload"
        const val DEVICE_ID = "device_id"
    }
}
