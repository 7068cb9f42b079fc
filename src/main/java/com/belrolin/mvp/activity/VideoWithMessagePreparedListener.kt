/*
 * Starts the given VideoView's playback once its MediaPlayer reports that it is prepared.
 */
package com.belrolin.mvp.activity

import android.media.MediaPlayer
import android.widget.VideoView

class VideoWithMessagePreparedListener (private val videoView: VideoView
) : MediaPlayer.OnPreparedListener{

    override fun onPrepared(mediaPlayerPreviewVideo: MediaPlayer?) {
        videoView.start()
    }
}
