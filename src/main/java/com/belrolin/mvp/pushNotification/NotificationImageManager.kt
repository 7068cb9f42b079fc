package com.belrolin.mvp.pushNotification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.belrolin.mvp.MvpApplication
import com.belrolin.mvp.R
import java.net.URL

class NotificationImageManager {
    // Loads on the caller's thread. Falls back to the app's icon: the notification's person icon can't be built from null.
    fun getImageBitmap(url: String): Bitmap? {
        return try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: BitmapFactory.decodeResource(MvpApplication.getAppContext().resources, R.drawable.launcher)
    }
}
