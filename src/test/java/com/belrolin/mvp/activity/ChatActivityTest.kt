/*
 * Drives ChatActivity through the real sign-in and home screens against TestBackend, with the
 * socket swapped for TestSocket's recorder. openChat stores a login, queues answers for login,
 * conversation list and messages, and launches MainActivity. It then reaches the chat by tapping
 * the first home row or by confirming a shared file. Every controller it makes is kept in opened
 * so closeAll can destroy them and stop the server. The test class starts the server in setUp and
 * checks sending, typing, mentions, reactions, uploads and joining by inspecting recorded emits
 * and request paths.
 */
package com.belrolin.mvp.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.*
import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.retrofit.*
import com.belrolin.mvp.ui.home.ConversationAdapter
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration
import kotlin.jvm.internal.Ref

/**
 * Top-level and shared: it holds the controllers from every openChat call until closeAll clears
 * it.
 */
val opened = ArrayList<ActivityController<*>>()

fun ok(data: String) = "{\"statusCode\":200,\"message\":\"ok\",\"data\":$data}"

/**
 * The id sets both the muid "m<id>" and the minute, so "10:01:00Z" for id 1; only ids 0 to 9 give
 * a well-formed time. extra is added raw and must start with a comma.
 */
fun msg(id: Int, user: Int, text: String, extra: String = "") =
    "{\"id\":$id,\"muid\":\"m$id\",\"user_id\":$user,\"full_name\":\"U$user\",\"message\":\"$text\",\"date_time\":\"2024-01-01T10:0$id:00Z\"$extra}"

/**
 * Unlike TestBackend.await, each round moves the looper clock 10 ms, so delayed tasks fire; after
 * 500 rounds the last check fails through assertTrue.
 */
fun waitFor(cond: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (cond()) return
        Thread.sleep(10)
    }
    assertTrue(cond())
}

/**
 * Depth-first search; returns the first view, the root included, that matches.
 */
private fun find(v: View, pred: (View) -> Boolean): View? = if (pred(v)) v else
    (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), pred) } }

/** Signs in, opens the chat from the home list or by sharing a file. */
fun openChat(backend: TestBackend, messages: String, conv: String = "", data: String = "", share: File? = null,
             mime: String = ""): ActivityController<ChatActivity> {
    val login = TestBackend.login(TestBackend.workspace("Acme", "ADMIN", "k1"))
    TestBackend.storeLogin(login)
    backend.answer("user/accessTokenLogin", login.toString())
    // conv and data are added raw into the JSON and must start with a comma.
    backend.answer("conversation/list", ok("{\"conversation_list\":[{\"channel_id\":42,\"label\":\"Team\",\"user_id\":7$conv}]}"))
    backend.answer("conversation/messages", ok("{\"messages\":[$messages],\"user_count\":2,\"page_size\":20$data}"))
    // Without a file, MainActivity gets its default intent; with one, a send intent that names
    // channel 42 as the target.
    val ctl = Robolectric.buildActivity(MainActivity::class.java, share?.let {
        Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(it)).putExtra("targetChannelId", 42L)
            .putExtra("targetMyUserId", 7L).putExtra("targetChatType", 3).putExtra("targetLabel", "Team")
    }).setup()
    val main = ctl.get()
    waitFor { backend.paths.contains("user/accessTokenLogin") }
    if (share != null) {
        // The share path asks for confirmation in a dialog before opening the chat.
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    } else {
        var rv: RecyclerView? = null
        waitFor {
            // The home list is found by its adapter type and is ready once row 0 has a view
            // holder.
            rv = find(main.window.decorView) { (it as? RecyclerView)?.adapter is ConversationAdapter } as RecyclerView?
            rv?.findViewHolderForAdapterPosition(0) != null
        }
        rv!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }
    opened.add(ctl)
    // Drains started activities up to the chat intent, so its extras reach ChatActivity.
    val chat = Robolectric.buildActivity(ChatActivity::class.java, generateSequence { shadowOf(main).nextStartedActivity }
        .first { it.component?.className == ChatActivity::class.java.name }).setup()
    opened.add(chat)
    // record clears earlier emits, so each openChat starts with an empty log.
    TestSocket.record("en-k1")
    waitFor { backend.paths.contains("conversation/messages") }
    return chat
}

fun closeAll(backend: TestBackend) {
    // Each controller goes through pause, stop and destroy before the server stops.
    opened.forEach { it.pause().stop().destroy() }
    opened.clear()
    backend.stop()
}

fun file(name: String, size: Int = 0): File = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
    // A positive size writes that many zero bytes; otherwise the file is a 4×4 PNG. The name only
    // sets the extension.
    if (size > 0) writeBytes(ByteArray(size)) else outputStream().use {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    /**
     * Started in setUp, not at construction.
     */
    private val backend = TestBackend()
    private lateinit var chat: ChatActivity
    private val et get() = chat.findViewById<EditText>(R.id.etMessage)

    private fun open(conv: String = ",\"chat_type\":3", data: String = "", share: File? = null, mime: String = "") {
        // Two messages: "hi" from user 8 and "yo" from user 7, the signed-in user's id in the
        // workspace.
        chat = openChat(backend, msg(1, 8, "hi") + "," + msg(2, 7, "yo"), conv, data, share, mime).get()
    }

    private fun click(id: Int) = chat.findViewById<View>(id).performClick()
    private fun sent(e: String) = TestSocket.sent(e)
    private val rvm get() = chat.findViewById<RecyclerView>(R.id.rvMessages)
    private val ad get() = chat.messageAdapter!!
    private fun last() = chat.diffUtilMessageList.last()
    /**
     * Moves the looper clock forward so delayed tasks run.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun type(s: String) {
        // Clearing and then appending gives the text watchers a change to react to; the 200 ms
        // idle lets them run.
        et.setText("")
        et.append(s)
        idle(200)
    }

    private fun names() = chat.usersAdapter!!.run { (0 until itemCount).map { getItem(it).name } }

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() = closeAll(backend)

    @Test
    fun showsMessages() {
        open()
        waitFor { ad.itemCount == 2 }
        assertEquals(listOf("hi", "yo"), (0..1).map { rvm.getChildAt(it).findViewById<TextView>(R.id.tvMessage).text.toString() })
    }

    @Test
    fun sendsText() {
        open()
        et.setText("  ")
        click(R.id.ivSend)
        // A message of only spaces emits nothing.
        assertTrue(sent("message").isEmpty())
        et.setText("hello")
        click(R.id.ivSend)
        val json = sent("message").single()
        assertEquals("hello" to 42L, json.getString("message") to json.getLong("channel_id"))
        // Before the server acknowledges, the message keeps status 4.
        assertEquals(4, last().messageStatus)
        // runCatching is applied to each listener, so one that throws does not stop the others.
        TestSocket.receive { runCatching { it.onMessageSent("{\"channel_id\":42,\"id\":9,\"muid\":\"${json.getString("muid")}\"}") } }
        // An acknowledgement with the same muid moves it to status 1 and empties the unsent map.
        waitFor { last().messageStatus == 1 }
        assertTrue(chat.unsentMessageMap.isEmpty())
        TestSocket.receive { it.onMessageReceived(msg(5, 8, "back", ",\"channel_id\":42")) }
        waitFor { last().message == "back" }
        // An incoming message in this channel leads to one read_all emit.
        assertEquals(1, sent("read_all").size)
    }

    @Test
    fun queuedTextResentOnConnect() {
        open()
        et.setText("later")
        click(R.id.ivSend)
        TestSocket.receive { it.onConnect() }
        idle(600)
        // The message is emitted once when sent and again when the socket reports a connection.
        assertEquals(listOf("later", "later"), sent("message").map { it.getString("message") })
    }

    @Test
    fun typingStartAndStop() {
        open()
        et.setText("h")
        // No typing_start within 790 ms of the first keystroke.
        idle(790)
        assertTrue(sent("typing_start").isEmpty())
        idle(20)
        et.setText("he")
        idle(2000)
        et.setText("hel")
        idle(2990)
        // Keystrokes at about 0, 810 and 2810 ms give one start and, 2990 ms after the last one,
        // still no stop.
        assertEquals(1 to 0, sent("typing_start").size to sent("typing_stop").size)
        idle(20)
        // Another user typing shows the typing bar.
        TestSocket.receive { it.onTypingStarted("{\"channel_id\":42,\"user_id\":8}") }
        waitFor { chat.findViewById<View>(R.id.tvTyping).isShown }
        // With channelId -1, further typing adds no start, and by 4000 ms one stop has been
        // emitted.
        chat.channelId = -1
        et.setText("x")
        idle(4000)
        assertEquals(1 to 1, sent("typing_start").size to sent("typing_stop").size)
    }

    @Test
    fun mentions() {
        // Bob has no user_id, Alice has 8 and the search result Alfred has 10.
        backend.answer("chat/members", ok("{\"members\":[{\"user_id\":8,\"full_name\":\"Alice\"},{\"full_name\":\"Bob\"}]}"))
        backend.answer("user/search", ok("{\"members\":[{\"user_id\":10,\"full_name\":\"Alfred\"}]}"))
        open()
        type("@")
        waitFor { names() == listOf("Alice", "Bob") }
        // The filter ignores case: "@al" keeps Alice.
        type("@al")
        assertEquals(listOf("Alice"), names())
        val rv = chat.findViewById<RecyclerView>(R.id.rvMentions)
        waitFor { rv.childCount == 1 }
        // 2 px below the top of the only row.
        val y = rv.getChildAt(0).y + 2
        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP at x = 5, which makes a tap.
        listOf(0, 1).forEach { rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, y, 0)) }
        assertEquals("@Alice ", et.text.toString())
        click(R.id.ivSend)
        // Picking Alice tags her user_id 8.
        assertEquals("[8]", sent("message").single().getJSONArray("tagged_users").toString())
        // Finishing the timer with a blank query empties the list.
        MentionQueryTimer(" ", chat, Ref.BooleanRef()).onFinish()
        assertTrue(names().isEmpty())
        // With userCount raised to 30, the same query is answered from user/search.
        chat.userCount = 30
        type("@al")
        waitFor { names() == listOf("Alfred") }
    }

    @Test
    fun membersByChatType() {
        open(",\"chat_type\":7")
        type("@")
        // Chat type 7 fetches the members once when "@" is typed.
        waitFor { backend.paths.count { it == "chat/members" } == 1 }
        chat.conversation.otherUserType = 5
        type("@")
        idle(500)
        // After otherUserType changes to 5, a second "@" makes no second fetch.
        assertEquals(1, backend.paths.count { it == "chat/members" })
    }

    @Test
    fun reactions() {
        open()
        waitFor { ad.itemCount == 2 }
        repeat(2) {
            rvm.getChildAt(0).findViewById<View>(R.id.llBubble).performLongClick()
            // The first item of the long-press dialog is the 👍 reaction; the first round adds it.
            ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
            idle(10)
            if (it == 0) assertEquals("👍 1", rvm.getChildAt(0).findViewById<TextView>(R.id.tvReactions).text.toString())
        }
        // The second round removes it, sent as an empty emoji.
        assertEquals(listOf("👍", ""), sent("reaction").map { it.getString("user_reaction_emoji") })
        assertTrue(chat.messagesMap["m1"]!!.reactions.isEmpty())
        TestSocket.receive { it.onReactionReceived("{\"channel_id\":42,\"muid\":\"m2\",\"reactions\":[{\"emoji\":\"+\",\"users\":[8]}]}") }
        waitFor { chat.messagesMap["m2"]!!.reactions.single().emoji == "+" }
    }

    private fun upload(size: Long) = backend.answer("chat/uploadFile", ok("{\"image_size\":$size,\"url\":\"http://x/f$size\"}"))

    private fun attach(file: File) {
        click(R.id.ivAttach)
        // The attach button starts a picker; its result is fed back with the file's URI.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun sendsFiles() {
        // Shadows the class's sent helper: waits for message i, then checks its file_size text and
        // message_type.
        fun sent(i: Int, size: String, type: Int) {
            waitFor { sent("message").size > i }
            assertEquals(size to type, sent("message")[i].run { getString("file_size") to getInt("message_type") })
        }
        upload(1500)
        open(share = file("p.jpg"), mime = "image/jpeg")
        click(R.id.ivSendPreview)
        // Trace: image_size 1500 is shown as "1 KB", with message type 10 for the JPEG.
        sent(0, "1 KB", 10)
        // The uploaded URL and the message muid give back the local file path.
        assertEquals(last().filePath, CommonData.getCachedFilePath("http://x/f1500", last().muid))
        upload(3000000)
        attach(file("d.pdf", 10))
        // 3000000 bytes show as "2 MB", with message type 11 for the PDF.
        sent(1, "2 MB", 11)
        upload(500)
        // Opening again calls record, which clears the log, so the video is message 0.
        open(share = file("v.mp4", 10), mime = "video/mp4")
        val vv = chat.findViewById<VideoView>(R.id.vvPreview)
        // Calling the prepared listener starts playback of the preview.
        shadowOf(vv).onPreparedListener.onPrepared(null)
        assertTrue(vv.isPlaying)
        click(R.id.ivSendPreview)
        sent(0, "500 B", 12)
    }

    @Test
    fun uploadFailures() {
        backend.answer("chat/uploadFile", "{\"message\":\"Too big\"}", 400)
        open(share = file("p.jpg"), mime = "image/jpeg")
        click(R.id.ivSendPreview)
        // A 400 upload leaves the image with status 115.
        waitFor { last().messageStatus == 115 }
        attach(file("d.pdf", 10))
        // The attached PDF then ends with status 6.
        waitFor { last().messageStatus == 6 }
        backend.answer("chat/uploadFile", "oops", 500)
        // A 500 with a non-JSON body follows.
        attach(file("e.pdf", 10))
        et.setText("meanwhile")
        click(R.id.ivSend)
        // A text sent meanwhile still goes out and ends up last, with five items in the list.
        waitFor { chat.diffUtilMessageList.size == 5 }
        assertEquals("meanwhile", last().message)
        // The 500 shows the generic error message.
        assertEquals(ResponseResolver.GENERIC_ERROR, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun deletedImage() {
        val (f, g) = file("q.png") to file("r.png")
        // Sent in this session: no id yet
        fun image(muid: String, f: File) = "{\"muid\":\"$muid\",\"message_type\":10,\"filePath\":\"${f.path}\"}"
        // Both images point to local files and have no id.
        val ctl = openChat(backend, image("a", f) + "," + image("b", g))
        chat = ctl.get()
        waitFor { ad.imageFiles.size == 2 }
        f.delete()
        // Pausing and resuming checks the files again, and the deleted one, "a", leaves the
        // gallery list.
        ctl.pause().resume()
        assertEquals(listOf("b"), ad.imageFiles.map { it.muid })
    }

    @Test
    fun joinThenGroupInfo() {
        // is_member false shows the join bar in place of the input.
        open(data = ",\"is_member\":false")
        waitFor { chat.findViewById<View>(R.id.llJoin).visibility == View.VISIBLE }
        // Messages are queued empty for the reload after joining.
        backend.answer("conversation/messages", ok("{\"messages\":[]}"))
        click(R.id.btnJoin)
        waitFor { chat.findViewById<View>(R.id.llInput).visibility == View.VISIBLE }
        // Joining posts chat/join and brings the input back.
        assertTrue(backend.paths.contains("chat/join"))
        // Menu item 1 opens group information for channel 42.
        shadowOf(chat).clickMenuItem(1)
        val next = shadowOf(chat).nextStartedActivity
        assertEquals(GroupInformationActivity::class.java.name to 42L, next.component!!.className to next.getLongExtra("channel_id", 0))
    }
}
