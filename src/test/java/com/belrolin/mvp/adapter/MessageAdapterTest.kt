/*
 * Robolectric tests for MessageAdapter inside a ChatActivity opened on channel 42 through the
 * shared helpers openChat, waitFor, file and closeAll. Attachment messages are JSON built by att,
 * and their download URLs point at the TestBackend mock server under /dl/<id>. The tests click the
 * download and media views of bound rows and watch the results in three places: the adapter's
 * message list, the progress broadcasts and ChatDatabase.
 */
package com.belrolin.mvp.adapter

import android.content.*
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.*
import com.belrolin.mvp.activity.*
import com.belrolin.mvp.data.db.ChatDatabase
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessageAdapterTest {
    private val backend = TestBackend()
    private lateinit var chat: ChatActivity
    /**
     * Read again on every use, so it follows whatever adapter chat holds now.
     */
    private val adapter get() = chat.messageAdapter!!
    /**
     * Scrolls so the position gets bound, waits for its view holder, then casts it; a non-media
     * row would throw here.
     */
    private fun row(i: Int): MessageAdapter.MediaMessageViewHolder {
        val rv = chat.findViewById<RecyclerView>(R.id.rvMessages)
        rv.scrollToPosition(i)
        waitFor { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i) as MessageAdapter.MediaMessageViewHolder
    }

    /**
     * Attachment message with type and file name f<id>, plus any extra JSON fields such as a url
     * or filePath.
     */
    private fun att(id: Int, user: Int, type: Int, extra: String) =
        msg(id, user, "", ",\"message_type\":$type,\"file_name\":\"f$id\"$extra")

    private fun url(id: Int) = ",\"url\":\"${backend.server.url("/dl/$id")}\""

    @Before
    fun setUp() {
        // FileProvider's static root cache is stale across tests
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        backend.start()
    }

    @After
    fun tearDown() = closeAll(backend)

    @Test
    fun downloads() {
        val png = file("a.png").readBytes()
        (1..3).forEach { backend.answerBytes("/dl/$it", png) }
        chat = openChat(backend, listOf(10, 11, 12).mapIndexed { i, t -> att(i + 1, 8, t, url(i + 1)) }.joinToString(",") + "," +
                att(4, 8, 11, url(4))).get()
        // Message 4's file answers 404, so its download must fail.
        backend.answer("/dl/4", "no", 404)
        waitFor { adapter.itemCount == 4 }
        val progress = ArrayList<Int>()
        // Collects the progress extra of every progress broadcast, using -1 when it is missing.
        LocalBroadcastManager.getInstance(chat).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { progress.add(i.getIntExtra("progress", -1)) }
        }, IntentFilter(MessageAdapter.PROGRESS_ACTION))
        (0..3).forEach { row(it).llDownload.performClick() }
        val m = adapter.messageList
        // The three good downloads reach status 2; the failed one goes back to 0.
        waitFor { m.take(3).all { it.downloadStatus == 2 } && m[3].downloadStatus == 0 }
        val image = File(File(chat.filesDir, "Images/42"), "f1_m1.jpg")
        assertTrue(adapter.imageFiles.any { it.muid == "m1" })
        val exif = ExifInterface(image.path)
        // The saved image carries the three EXIF values asserted here.
        assertEquals(listOf("42", "1", "2024:01:01 10:01:00"),
            listOf(ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME).map { exif.getAttribute(it) })
        assertTrue(m.all { it.filePath != null || it.muid == "m4" })
        assertEquals(m[2].url, m[2].sharableImage_url)
        assertEquals(0, m[3].downloadId)
        // One 0 for the failed download and 100 for each of the three good ones.
        assertEquals(listOf(0, 100, 100, 100), progress.sorted())
        waitFor { ChatDatabase.getMessageList(42).count { it.downloadStatus == 2 } == 3 }
        val crashes = java.util.Vector<Throwable>()
        // Catches exceptions thrown on any thread during the retry below.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        backend.answerBytes("/dl/4", png)
        row(3).llDownload.performClick()
        // The list is replaced while message 4 downloads again; the retry must still broadcast its
        // progress and must not crash.
        adapter.updateMessageList(ArrayList(m.take(1))) // refreshed before the download completes
        waitFor { progress.size == 5 }
        Thread.sleep(300)
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun progressByMuid() {
        chat = openChat(backend, att(1, 7, 11, "") + "," + att(2, 7, 11, "")).get()
        waitFor { adapter.itemCount == 2 }
        // Position and progress pairs for muid m2; positions 0 and 9 do not match m2's row, yet
        // only m2 ends with a progress value.
        listOf(1 to 40, 0 to 60, 9 to 80).forEach { (pos, p) ->
            LocalBroadcastManager.getInstance(chat).sendBroadcast(adapter.getIntentExtraData(pos, p, "m2", 1))
            waitFor { true }
        }
        // m1 keeps 0 and m2 holds the last value sent, 80, which its row's progress circle also
        // shows.
        assertEquals(listOf(0, 80), adapter.messageList.map { it.currentprogress })
        assertEquals(80, row(1).circleProgress.progress)
    }

    @Test
    fun ownImageOpensAndListSaved() {
        val f = file("s.png")
        chat = openChat(backend, att(1, 7, 10, ",\"filePath\":\"${f.path}\"")).get()
        // The adapter's message list is stored for channel 42 once the chat opens.
        waitFor { ChatDatabase.getMessageList(42).map { it.muid } == listOf("m1") }
        row(0).flMedia.performClick()
        val next = shadowOf(chat).nextStartedActivity
        assertEquals("image/*", next.type)
    }
}
