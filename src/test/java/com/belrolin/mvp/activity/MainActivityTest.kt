/*
 * Robolectric tests for MainActivity that run it against a TestBackend mock server and a
 * TestSocket. They cover launch routing, app-update and trial prompts from the login refresh, the
 * bottom tabs, sharing into the app, workspace switching, invite links, socket events, conference
 * signals and local broadcasts. launch stores a login locally and serves the same JSON on the
 * access-token login path unless a test already set that answer. refresh relies on this and waits
 * for the stored conference_url to reappear as proof that the refreshed login was processed.
 * Helpers such as list, row and part reach into the ViewPager fragments by index, so the tab order
 * matters to every test.
 */
package com.belrolin.mvp.activity

import android.app.*
import android.content.*
import android.graphics.*
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.*
import androidx.viewpager.widget.ViewPager
import com.belrolin.mvp.*
import com.belrolin.mvp.TestBackend.Companion.await
import com.belrolin.mvp.TestBackend.Companion.login
import com.belrolin.mvp.TestBackend.Companion.workspace
import com.belrolin.mvp.data.db.*
import com.belrolin.mvp.fugudatabase.CommonData as FD
import com.belrolin.mvp.fragment.*
import com.belrolin.mvp.model.*
import com.belrolin.mvp.service.*
import com.belrolin.mvp.service.OngoingCallService.NotificationServiceState as Call
import com.belrolin.mvp.ui.intro.IntroActivity
import com.belrolin.mvp.ui.yourspaces.YourSpacesActivity
import com.belrolin.mvp.utils.*
import com.belrolin.mvp.videoCall.FuguCallActivity
import com.google.gson.Gson
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = TestBackend()
    /**
     * Workspace JSON with keys key-a and key-b; JUnit builds a new test instance per test, so
     * mutations such as b.put("trial_expired", true) stay within one test.
     */
    private val a = workspace("Acme", "ADMIN", "key-a")
    private val b = workspace("Beta", "MEMBER", "key-b")
    private lateinit var main: MainActivity
    private val P = AlertDialog.BUTTON_POSITIVE

    @Before
    fun setUp() {
        backend.start()
        // Unread notifications fail with 500 unless a test replaces the answer, as statusAndResume
        // does.
        backend.answer("notification/unread", "{}", 500)
    }

    @After
    fun tearDown() {
        backend.stop()
        // A static flag on the call service state, cleared so a running conference from one test
        // is not seen by the next.
        Call.isConferenceServiceRunning = false
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; with 0 it
     * runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun launch(l: JSONObject = login(a, b), i: Intent? = null, c: ActivityController<MainActivity>? = null) {
        TestBackend.storeLogin(l)
        // putIfAbsent keeps a login answer set earlier by the test, for example the 401 in
        // refreshErrors or the update JSON in refresh. The optional controller c lets a test drive
        // pause, resume or restart on the same activity later.
        backend.answers.putIfAbsent(LOGIN, MockResponse().setBody("$l"))
        main = (c ?: Robolectric.buildActivity(MainActivity::class.java, i)).setup().get()
    }
    private fun refresh(l: JSONObject) {
        val data = RuntimeEnvironment.getApplication().getSharedPreferences("fugu_data", 0)
        // Removing conference_url first means the wait below can only succeed once the refreshed
        // login response has been saved again.
        data.edit().remove("conference_url").commit()
        backend.answer(LOGIN, "$l")
        // launch() stores the default login locally while the server answers with l, so what is
        // asserted comes from the refresh.
        launch(); idle(1000)
        await { data.getString("conference_url", null) != null }
    }
    private fun JSONObject.d() = getJSONObject("data")
    private fun update(kind: String) = login(a, b).apply {
        // Puts the update kind and the message text "New" into user_info.app_update_config of a
        // fresh two-workspace login.
        d().getJSONObject("user_info").getJSONObject("app_update_config").put("app_update_message", kind).put("app_update_text", "New")
    }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    private fun click(w: Int) { dialog().getButton(w).performClick(); idle() }
    private fun started(a: Activity = main) = shadowOf(a).nextStartedActivity
    private fun opened(c: Class<*>, a: Activity = main) = assertEquals(c.name, started(a).component!!.className)
    private fun <T : View> v(id: Int) = main.findViewById<T>(id)
    private fun tab(i: Int) = (v<ViewGroup>(R.id.bottom_navigation).getChildAt(i) as TextView).text.toString()
    private fun tapTab(i: Int) { v<ViewGroup>(R.id.bottom_navigation).getChildAt(i).performClick(); idle(300) }
    private fun frags() = (v<ViewPager>(R.id.viewpager).adapter as BottomBarAdapter).getFragments()
    /**
     * On the home tab the fragment's root is a ViewGroup whose child i is the list (child 1 holds
     * the workspaces); on other tabs the root view is itself the RecyclerView.
     */
    private fun list(f: Int, i: Int = 0) = (if (f == 0) (frags()[0].view as ViewGroup).getChildAt(i) else frags()[f].view) as RecyclerView
    /**
     * The 50 ms idle lets layout run; a position with no bound view holder makes the !! fail.
     */
    private fun row(r: RecyclerView, i: Int) { idle(50); r.findViewHolderForAdapterPosition(i)!!.itemView.performClick(); idle() }
    /**
     * Item count of the i-th adapter joined in tab 2's ConcatAdapter; tabs uses part 0 as the
     * picked members and part 1 as the members still to pick.
     */
    private fun part(i: Int) = (list(2).adapter as ConcatAdapter).adapters[i].itemCount
    private fun bar() = v<Toolbar>(R.id.notificationToolbar).menu
    private fun title() = v<TextView>(R.id.tvHomeTitle).text.toString()
    private fun conv(id: Long) = ChatDatabase.getConversationMap("key-a")[id]
    private fun convs(j: String) = backend.answer("conversation/list", """{"data":{"conversation_list":[$j]}}""")
    private fun notes() = backend.answer("notification/list", """{"data":{"notification_list":[{"id":11}]}}""")

    @Test
    fun launchRouting() {
        var m = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // With no stored login the activity opens the intro screen and finishes.
        opened(IntroActivity::class.java, m)
        assertTrue(m.isFinishing)
        // A login with no workspaces routes to the workspace picker instead.
        TestBackend.storeLogin(login())
        m = Robolectric.buildActivity(MainActivity::class.java).create().get()
        opened(YourSpacesActivity::class.java, m)
        // Position 5 is out of range for the two stored workspaces and is reset to 0.
        CommonData.setCurrentSignedInPosition(5)
        launch()
        assertEquals(0, CommonData.getCurrentSignedInPosition())
        assertEquals("Acme", title())
        assertEquals(4, v<ViewGroup>(R.id.bottom_navigation).childCount)
    }

    @Test
    fun hardUpdate() {
        val l = update("HARD_UPDATE").apply { d().put("unread_notification_count", 3) }
        refresh(l)
        // An unread count of 3 in the login response is added to the tab label.
        assertEquals("Notifications 3", tab(1))
        assertEquals("New", shadowOf(dialog()).message)
        click(P)
        // The positive button opens the store page for the app's own package.
        assertEquals("market://details?id=com.belrolin.mvp", started().dataString)
        refresh(l)
        // A second refresh shows the hard-update dialog again, and its Exit button finishes the
        // activity.
        assertEquals("Exit", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).text)
        click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(main.isFinishing)
    }

    @Test
    fun softUpdate() {
        repeat(4) {
            // The latest dialog is cleared each round, so null below means this refresh showed no
            // dialog.
            ShadowAlertDialog.reset()
            backend.paths.clear()
            refresh(update("SOFT_UPDATE"))
            // The soft-update prompt appears on the first three refreshes and not on the fourth.
            assertEquals(it < 3, dialog() != null)
        }
    }

    @Test
    fun refreshThenTrial() {
        // Three workspaces where the first has trial_expired set; the refresh must show its expiry
        // dialog and store and list all three.
        refresh(login(workspace("Acme", "ADMIN", "key-a").put("trial_expired", true), b, workspace("C", "OWNER", "c")))
        await { dialog()?.let { shadowOf(it).message } == "The trial of Acme has expired." }
        assertEquals(3, CommonData.getCommonResponse().data.getWorkspacesInfo().size)
        assertEquals(3, list(0, 1).adapter!!.itemCount)
        click(P)
        assertTrue(main.isFinishing)
    }

    @Test
    fun refreshErrors() {
        backend.answer(LOGIN, "{}", 401)
        launch(); idle(1000)
        // A 401 on the refresh sends the user to the intro screen and clears the stored common
        // response.
        await { started()?.component?.className == IntroActivity::class.java.name }
        assertNull(CommonData.getCommonResponse())
    }

    @Test
    fun tabs() {
        notes()
        // Three members come back, but the list below settles at two entries before any filter is
        // typed.
        backend.answer("workspace/members", """{"data":{"all_members":[{"user_id":7},{"user_id":8,"full_name":"Bob"},{"user_id":9}]}}""")
        launch()
        assertTrue(frags()[2] is CreateGroupFragment && frags()[3] is MoreFragment)
        // The count set here is dropped from the label once the notifications tab is opened.
        main.setNotificationsCount(2)
        tapTab(1)
        assertEquals("Notifications", tab(1))
        await { list(1).adapter!!.itemCount == 1 }
        backend.answer("notification/list", """{"data":{"notification_list":[{"id":11},{"id":12}]}}""")
        // An incoming socket message reloads the notification list, which now has two entries.
        TestSocket.receive { it.onMessageReceived("{}") }
        await { list(1).adapter!!.itemCount == 2 }
        // Read-all empties the notifications toolbar menu without leaving a dialog open.
        bar().performIdentifierAction(R.id.readAll, 0)
        await { bar().size() == 0 }
        assertFalse(dialog().isShowing)
        tapTab(2)
        assertTrue(v<View>(R.id.searchToolbar).isShown)
        await { part(1) == 2 }
        (v<ViewGroup>(R.id.searchToolbar).getChildAt(1) as TextView).text = "bo"
        assertEquals(1, part(1))
        // Tapping a member moves it between the two sections: first from unpicked (1, 0), then
        // back again (0, 1).
        row(list(2), 0)
        assertEquals(listOf(1, 0), listOf(part(0), part(1)))
        row(list(2), 0)
        assertEquals(listOf(0, 1), listOf(part(0), part(1)))
        tapTab(3)
        assertEquals("Ada Lovelace\nada@example.com", (frags()[3].view as TextView).text)
        main.onBackPressed()
        // Two back presses from the last tab end with the activity finishing.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun shareIntoTheApp() {
        // A text share aimed at channel 5 switches the home screen to share mode: title changed,
        // bottom bar and the home fragment's child 2 hidden.
        launch(i = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")
            .putExtra("targetChannelId", 5L).putExtra("targetLabel", "Team"))
        assertEquals("Share To...", title())
        assertEquals(View.GONE, v<View>(R.id.bottom_navigation).visibility)
        assertEquals(View.GONE, (frags()[0].view as ViewGroup).getChildAt(2).visibility)
        assertEquals("hi", FD.getSharedText())
        assertEquals("Share with Team?", shadowOf(dialog()).message)
        click(P)
        val chat = started()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // Confirming opens the chat with the target conversation passed as JSON.
        assertEquals(5, JSONObject(chat.getStringExtra("conversation")!!).getLong("channel_id"))
        val six = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(List(6) { Uri.parse("content://x/$it") }))
        // Six shared media items exceed the limit of five, so the activity finishes right away
        // with a toast.
        assertTrue(Robolectric.buildActivity(MainActivity::class.java, six).create().get().isFinishing)
        assertEquals("Currently can't share more than 5 media items.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchWorkspace() {
        val ctl = Robolectric.buildActivity(MainActivity::class.java)
        // Four workspaces: the first, an owner workspace, an expired one, and one built with the
        // extra false argument; the controller is kept for the pause and resume below.
        launch(login(a, workspace("C", "OWNER", "c"), b.put("trial_expired", true), workspace("D", "ADMIN", "d", false)), c = ctl)
        await { "conversation/list" in backend.paths }
        // Set only after the first conversation list request, so later workspace switches see
        // channel 9.
        convs("""{"channel_id":9}""")
        val f = frags()
        v<View>(R.id.llHome).performClick()
        row(list(0, 1), 1)
        // Picking workspace row 1 keeps the very same fragment list.
        assertSame(f, frags())
        v<View>(R.id.llHome).performClick()
        row(list(0, 1), 3)
        // Picking row 3 drops to three tabs and three fragments.
        assertEquals(3 to 3, v<ViewGroup>(R.id.bottom_navigation).childCount to frags().size)
        v<View>(R.id.llHome).performClick()
        row(list(0, 1), 2)
        assertEquals("Beta", title())
        // Row 2 is the expired workspace: its name becomes the title, three fragments remain with
        // MoreFragment last, and its expiry dialog is shown.
        assertTrue(frags().size == 3 && frags()[2] is MoreFragment)
        await { list(0).adapter!!.itemCount == 1 }
        assertEquals("The trial of Beta has expired.", shadowOf(dialog()).message)
        CommonData.setCurrentSignedInPosition(0) // changed on another screen
        // Resuming after another screen set position 0 rebuilds four tabs and four fragments.
        ctl.pause().resume()
        assertEquals(4 to 4, v<ViewGroup>(R.id.bottom_navigation).childCount to frags().size)
        var opened = ""
        main.changeBusinessAndOpenChat(0, false, object : MainActivity.OpenChat {
            override fun openChat() { opened = title() }
        })
        assertEquals("Acme", opened)
    }

    private fun logins(): List<RecordedRequest> {
        idle(1000)
        await { LOGIN in backend.paths }
        // Drains recorded requests until none arrives within 1 second, keeping only login calls,
        // so single() below also proves no extra login was sent.
        return generateSequence { backend.server.takeRequest(1, java.util.concurrent.TimeUnit.SECONDS) }
            .filter { it.path!!.endsWith(LOGIN) }.toList()
    }

    @Test
    fun inviteLink() {
        val link = "https://x.link/i?contact_number=&workspace=w&token=tok-2&email="
        launch(i = Intent(Intent.ACTION_VIEW, Uri.parse(link + "ada@example.com")))
        // An invite whose email matches the signed-in user logs in with the invite token and
        // source "branch_io".
        val l = logins().single()
        assertEquals("tok-2", l.getHeader("access_token"))
        assertEquals("branch_io", JSONObject(l.body.readUtf8()).getString("source"))
        backend.paths.clear()
        launch(i = Intent(Intent.ACTION_VIEW, Uri.parse(link + "bob@example.com")))
        // An invite for a different email falls back to the stored token "token-1".
        assertEquals("token-1", logins().single().getHeader("access_token"))
        launch(i = Intent(Intent.ACTION_VIEW, Uri.parse("https://x.link/i?workspace=w&token=tok-f&contact_number=%2B1555")))
        // An invite carrying a phone number instead of an email also keeps the stored token.
        assertEquals("token-1", logins().single().getHeader("access_token"))
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://x.link/i?workspace=w&token=tok-3&email=ada@example.com")))
        launch(c = c)
        assertEquals("tok-3", logins().single().getHeader("access_token"))
        // Restarting the same activity must not repeat the invite login.
        c.stop().restart().start(); idle()
        assertTrue(generateSequence { backend.server.takeRequest(1, java.util.concurrent.TimeUnit.SECONDS) }.none { it.path!!.endsWith(LOGIN) })
    }

    /**
     * Pairs a muid with an outgoing Message dated min minutes ago, with an optional thread_muid
     * for thread replies.
     */
    private fun msg(muid: String, min: Int, thread: String = "") = muid to Gson().fromJson("""{"muid":"$muid","user_id":7,"message_status":4,"message_index":1,"thread_muid":"$thread",
        "date_time":"${DateUtils.formatUtc(Date(System.currentTimeMillis() - min * 60000L))}"}""", Message::class.java)
    /**
     * Muids of everything emitted on the "message" socket event so far, in order.
     */
    private fun sent() = TestSocket.sent("message").map { it.getString("muid") }

    @Test
    fun socketMessages() {
        convs("""{"channel_id":5,"unread_count":4,"members_info":[{"user_id":1},{"user_id":9}]}""")
        backend.answer("chat/channelInfo", """{"data":{"channel_id":6,"label":"New"}}""")
        TestSocket.record("en-key-a")
        launch()
        await { conv(5) != null }
        // A read-all event for channel 5 clears its unread count of 4.
        TestSocket.receive { it.onReadAll("""{"app_secret_key":"key-a","user_id":7,"channel_id":5}""") }
        assertEquals(0, conv(5)!!.unreadCount)
        val m = """{"app_secret_key":"key-a","user_id":7,"message":"hi","date_time":"t","message_type":1,
            "chat_type":2,"last_sent_by_id":9,"last_sent_by_full_name":"C","muid":"x","channel_id":"""
        TestSocket.receive { it.onMessageReceived(m + "5}") }
        await { conv(5)!!.message == "hi" }
        // The last sender, user 9, is moved into members_info[0] of the conversation.
        assertEquals(9L, conv(5)!!.membersInfo[0].userId)
        TestSocket.receive { it.onMessageReceived(m.replace(""""last_sent_by_id":9,"last_sent_by_full_name":"C",""", """"last_sent_by_id":8,""") + "5}") }
        // A second message from user 8 carries no sender name, yet 8 still takes the first slot.
        await { conv(5)!!.membersInfo[0].userId == 8L } // no sender name or thumbnail
        TestSocket.receive { it.onMessageReceived(m + "6}") }
        // A message for unknown channel 6 makes the activity fetch its channel info and add it
        // with label "New".
        await { conv(6)?.label == "New" }
        // Unsent messages: m1 at 1 minute in channel 5, thread reply t1 in channel 7, and m2 at 2
        // minutes and m0 at 11 minutes in channel 6.
        ChatDatabase.setUnsentMessageMapByChannel(5, linkedMapOf(msg("m1", 1)))
        ChatDatabase.setUnsentMessageMapByChannel(7, linkedMapOf(msg("t1", 1, "m9")))
        ChatDatabase.setUnsentMessageMapByChannel(6, linkedMapOf(msg("m2", 2), msg("m0", 11)))
        TestSocket.receive { it.onConnect() }
        idle(600)
        // On connect only m1 goes out; each later send waits for the previous acknowledgement.
        assertEquals(listOf("m1"), sent())
        TestSocket.receive { it.onMessageSent("""{"muid":"m1","channel_id":5}""") }
        idle(600)
        assertEquals("t1", TestSocket.sent("thread_message").single().getString("thread_muid"))
        TestSocket.receive { it.onThreadMessageSent("""{"thread_muid":"t1","channel_id":7}""") }
        idle(600)
        // After t1 is acknowledged m2 is sent, while m0, eleven minutes old, is marked expired
        // instead of being sent.
        assertEquals(listOf("m1", "m2"), sent())
        assertTrue(main.unsentMessageMap[6]!!["m0"]!!.isExpired)
    }

    @Test
    fun conferenceSignals() {
        TestSocket.record("en-key-a")
        launch()
        val c = """{"user_unique_key":"u","user_id":"9","channel_id":"5","invite_link":"h/room42","muid":"c","app_secret_key":"k","call_type":"V","video_call_type":"""
        TestSocket.receive { it.onCalling(c + "START_CONFERENCE}") }
        // START_CONFERENCE is answered on the video_conference event with
        // READY_TO_CONNECT_CONFERENCE.
        assertEquals("READY_TO_CONNECT_CONFERENCE", TestSocket.sent("video_conference").single().getString("video_call_type"))
        TestSocket.receive { it.onCalling(c + "OFFER_CONFERENCE}") }
        // OFFER_CONFERENCE starts OngoingCallService.
        assertEquals(OngoingCallService::class.java.name, shadowOf(main.application).nextStartedService.component!!.className)
        TestSocket.receive { it.onCalling(c + "ANSWER_CONFERENCE}") }
        val conf = started()
        assertEquals(VideoConfActivity::class.java.name, conf.component!!.className)
        // ANSWER_CONFERENCE opens the conference screen with the room name taken from the last
        // path segment of invite_link, "h/room42" giving "room42".
        assertEquals("room42", conf.getStringExtra("room_name"))
    }

    private fun send(action: String, key: String? = null, status: Int = 1) {
        // Local broadcast carrying a status and an optional workspace key; idle lets the receivers
        // run.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent(action).putExtra("status", status).putExtra("app_secret_key", key))
        idle()
    }

    @Test
    fun statusAndResume() {
        backend.answer("notification/unread", """{"data":{"unread_notification":[{"channel_id":5,"notification_type":1}]}}""")
        val ctl = Robolectric.buildActivity(MainActivity::class.java)
        launch(login(a), c = ctl)
        // The unread answer holds one entry, so the tab shows a count of 1.
        await { tab(1) == "Notifications 1" }
        shadowOf(main.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.sendBroadcast(Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)); idle()
        // With no active network the connectivity broadcast shows the offline banner.
        assertEquals("Not connected to internet", v<TextView>(R.id.tvStatus).text)
        send("network_state_changed")
        // Status 1 on network_state_changed shows "Connecting…", and 1.5 seconds later the banner
        // is hidden.
        assertEquals("Connecting…", v<TextView>(R.id.tvStatus).text)
        idle(1500)
        assertEquals(View.GONE, v<View>(R.id.llInternet).visibility)
        FD.setNotificationsCountList(ArrayList(List(2) { UnreadCount(5, "m", 1, false, false) }))
        send("user_added_intent")
        // user_added_intent reloads the count from the stored list of two.
        assertEquals("Notifications 2", tab(1))
        shadowOf(main.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo()
            .apply { service = ComponentName(main, VideoCallService::class.java) }))
        IncomingVideoConferenceActivity.IncomingCall.accepted = true
        ctl.pause().resume(); idle(1000)
        // Reset right after resume so the static flag does not carry into other tests.
        IncomingVideoConferenceActivity.IncomingCall.accepted = false
        opened(VideoConfActivity::class.java)
        v<View>(R.id.tvReturnCall).performClick()
        opened(FuguCallActivity::class.java)
        send("VIDEO_CALL_HUNGUP")
        // The hang-up broadcast hides the return-to-call bar that opened the call screen.
        assertEquals(View.GONE, v<View>(R.id.tvReturnCall).visibility)
    }

    @Test
    fun publicCalls() {
        convs("""{"channel_id":5,"message":"m"}""")
        notes()
        launch()
        await { conv(5) != null }
        // Each public call is checked through its effect on conversation 5 in ChatDatabase:
        // cleared message, muted, then removed.
        main.apiClearChat("x", 5)
        await { conv(5)!!.message == "" }
        main.muteGroup(5, "MUTED")
        await { conv(5)!!.notification == "MUTED" }
        main.removeChat(5)
        assertNull(conv(5))
        main.setWorkspaceName("X")
        assertEquals("X", title())
        tapTab(1)
        await { list(1).adapter!!.itemCount == 1 }
        main.publishMessage(11)
        // publishMessage(11) on the one listed notification leaves the toolbar menu empty, and
        // inflateMenu(true) brings one item back.
        assertEquals(0, bar().size())
        main.inflateMenu(true)
        assertEquals(1, bar().size())
        main.navigateToHome()
        assertEquals(0, v<ViewPager>(R.id.viewpager).currentItem)
        send("deactivate_user_intent", "key-b")
        // Deactivating the user in key-b leaves one workspace in the home list.
        assertEquals(1, list(0, 1).adapter!!.itemCount)
    }
    /**
     * Native graphics mode lets Bitmap really encode and decode, which the image conversion below
     * needs.
     */
    @Test @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun shareFiles() {
        val app = RuntimeEnvironment.getApplication()
        val png = File(app.cacheDir, "p.png")
        // A real 4x3 PNG, so the shared image can be converted and decoded.
        png.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        fun share(t: String, u: Uri) = launch(i = Intent(Intent.ACTION_SEND).setType(t).putExtra(Intent.EXTRA_STREAM, u))
        share("image/png", Uri.fromFile(png))
        val jpg = File(FD.getImageUri())
        assertEquals("p.jpg", jpg.name)
        assertEquals(-40, jpg.readBytes()[1].toInt())
        // The shared PNG is stored as p.jpg and keeps its width of 4; the assertion above checks
        // its second byte.
        assertEquals(4, BitmapFactory.decodeFile("$jpg").width)
        for ((t, get) in listOf<Pair<String, () -> String>>("video/mp4" to FD::getVideoUri, "application/pdf" to FD::getOtherFilesUriString)) {
            // The type's length makes the two content URIs differ, 9 for video/mp4 and 15 for
            // application/pdf.
            val u = Uri.parse("content://x/${t.length}")
            shadowOf(app.contentResolver).registerInputStreamSupplier(u) { t.byteInputStream() }
            share(t, u)
            val f = File(get())
            assertEquals(File(app.cacheDir, "shared"), f.parentFile)
            // Video and other files are copied unchanged into cacheDir/shared.
            assertEquals(t, f.readText())
        }
    }
}

/**
 * Access-token login path that launch answers, refresh overrides and logins filters on.
 */
private const val LOGIN = "user/accessTokenLogin"
