package com.belrolin.mvp

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.belrolin.mvp.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start example (left out of `mvn test`): the host's part only. It launches the launcher
 * activity with the app's settings pointed at the running backend stand-in, prints the texts on screen
 * and writes target/start.png. With -Demail=... it types that email on the intro screen and taps Continue,
 * as a user would, and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartExample {

    @Test
    fun start() {
        val base = "http://127.0.0.1:" + (System.getenv("PORT") ?: "3000")
        val context: Context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("chat_api_url", "$base/api/").putString("account_api_url", "$base/api/")
            .putString("socket_url", base).commit()
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        screen = follow(screen)
        val email = System.getProperty("email")
        if (!email.isNullOrEmpty()) {
            screen.findViewById<EditText>(R.id.etEmail).setText(email)
            screen.findViewById<View>(R.id.btnContinue).performClick()
            screen = follow(screen)
        }
        println("Screen: " + screen.javaClass.simpleName)
        texts(screen.window.decorView).forEach { println("  " + it) }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File("target/start.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // Runs the main looper for up to five seconds, letting network answers arrive, and goes on to the
    // activity the current one starts, if any.
    private fun follow(current: Activity): Activity {
        var activity = current
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
            }
        }
        return activity
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
