package com.belrolin.mvp.pushNotification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.belrolin.mvp.MvpApplication
import com.belrolin.mvp.R
import java.net.HttpURLConnection
import java.net.URL

class NotificationImageManager {
    /**
     * Loads the image on the caller's thread. Without a URL, or when it can't be loaded, the app's
     * icon is returned, because the notification's person icon can't be built from null.
     */
    fun getImageBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        if (!TextUtils.isEmpty(url)) {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                connection?.disconnect()
            }
        }
        return bitmap ?: BitmapFactory.decodeResource(MvpApplication.getAppContext().resources, R.drawable.launcher)
    }
}
