/*
 * Robolectric tests for the onboarding screens (intro sign-in, first workspace, sign-up), push
 * handling through PushReceiver and the call services. JUnit builds a new instance for each test,
 * so each test gets its own TestBackend, started as the field is built. setUp stores a
 * two-workspace login and replaces the LocalBroadcastManager singleton. It then collects three
 * local broadcast actions into got, which tests count and inspect. Screen changes are followed
 * with open, which waits for the started intent and builds the next activity from it so its extras
 * arrive. tearDown drops the socket and shuts the server.
 */
package com.belrolin.mvp

import android.app.*
import android.app.ActivityManager.RunningAppProcessInfo as Proc
import android.content.*
import android.view.View
import android.widget.*
import androidx.core.app.NotificationCompat.MessagingStyle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belrolin.mvp.TestBackend.Companion.await
import com.belrolin.mvp.TestBackend.Companion.login
import com.belrolin.mvp.TestBackend.Companion.storeLogin
import com.belrolin.mvp.TestBackend.Companion.workspace
import com.belrolin.mvp.activity.*
import com.belrolin.mvp.data.db.*
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.pushNotification.PushReceiver
import com.belrolin.mvp.receiver.HungUpBroadcast
import com.belrolin.mvp.service.*
import com.belrolin.mvp.service.OngoingCallService.NotificationServiceState as State
import com.belrolin.mvp.socket.SocketConnection
import com.belrolin.mvp.ui.fcinvite.InviteOnboardActivity
import com.belrolin.mvp.ui.intro.IntroActivity
import com.belrolin.mvp.ui.signup.SignUpActivity
import com.belrolin.mvp.ui.yourspaces.YourSpacesActivity
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.belrolin.mvp.fugudatabase.CommonData as Fugu

@RunWith(RobolectricTestRunner::class)
class OnboardingAndPushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every matching local broadcast, in arrival order; memberAddedAndCleared and videoCallHangUp
     * wait on its size and read extras by index.
     */
    private val got = mutableListOf<Intent>()
    private val backend = TestBackend().start()
    /**
     * Shadow ActivityManager, used to fake the running process importance and the running services
     * list.
     */
    private val am = shadowOf(app.getSystemService(ActivityManager::class.java))
    /**
     * A getter, so each read returns the notifications posted so far rather than a snapshot.
     */
    private val notes get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        // Acme is the ADMIN workspace with key-acme; Beta is a MEMBER with key-beta, and its
        // user_id is overridden from the default 7 to 9, which the call tests later expect in
        // outgoing data.
        storeLogin(login(workspace("Acme", "ADMIN", "key-acme"), workspace("Beta", "MEMBER", "key-beta").put("user_id", 9)))
        // earlier tests' screens stay registered
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // One receiver is registered for all three actions, so got mixes them in the order sent.
        val r = object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { got.add(i) } }
        for (a in listOf("user_added_intent", "clear_chat", "video_call_intent"))
            LocalBroadcastManager.getInstance(app).registerReceiver(r, IntentFilter(a))
    }

    @After
    fun tearDown() {
        SocketConnection.disconnectSocket()
        backend.stop()
    }

    /**
     * Null when no alert dialog has been shown; otherwise the message turned into a String so it
     * can be compared.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.let { "${shadowOf(it).message}" }
    private fun <T : Activity> open(from: Activity, to: Class<T>): T {
        // peek leaves the intent queued until the right class appears; await fails after about ten
        // seconds otherwise.
        await { shadowOf(from).peekNextStartedActivity()?.component?.className == to.name }
        // Consumes the intent just checked and builds the activity with it.
        return buildActivity(to, shadowOf(from).nextStartedActivity).setup().get()
    }
    /**
     * Only onCreate runs, which is enough for the launcher to pick and start the next screen.
     */
    private fun start() = buildActivity(MainActivity::class.java).create().get()
    /**
     * Returns null on screens without a Continue button; enter relies on that.
     */
    private fun tap(a: Activity) = a.findViewById<View>(R.id.btnContinue)?.performClick()
    private fun enter(a: Activity, id: Int, text: String) {
        a.findViewById<EditText>(id).setText(text)
        // Without a Continue button, editor action 6 on the workspace URL field submits the form
        // instead.
        tap(a) ?: a.findViewById<EditText>(R.id.etWorksapceUrl).onEditorAction(6)
    }
    /**
     * For example, created("My Shop") answers with an OWNER workspace keyed "key-My Shop", whose
     * en_user_id "en-key-My Shop" createFirstWorkspace checks.
     */
    private fun created(name: String) = backend.answer("workspace/create",
        """{"statusCode":200,"data":${workspace(name, "OWNER", "key-$name")}}""")
    /**
     * Each argument becomes an ADMIN workspace named after it with key "key-<name>";
     * has_google_contacts is set true. With no arguments the workspace list is empty.
     */
    private fun store(vararg w: Any) = storeLogin(login(*w.map { workspace("$it", "ADMIN", "key-$it") }
        .toTypedArray()).apply { getJSONObject("data").getJSONObject("user_info").put("has_google_contacts", true) })
    private fun home(a: Activity) = "${open(a, MainActivity::class.java).findViewById<TextView>(R.id.tvHomeTitle).text}"
    /**
     * The defaults come first, so a key repeated in json, such as channel_id or app_secret_key,
     * replaces them. Every value is turned into a string because RemoteMessage data is a string
     * map. setupService runs onMessageReceived on the test thread.
     */
    private fun push(json: String) = setupService(PushReceiver::class.java).onMessageReceived(RemoteMessage(
        JSONObject("""{"app_secret_key":"key-acme","channel_id":42,$json}""").let { o -> o.keys().asSequence().associateWith { "${o[it]}" } }))
    /**
     * LinkedHashMap keeps the ids in the order given, which fixes the positions checked in
     * memberAddedAndCleared.
     */
    private fun convs(vararg ids: Long) = ids.associateWithTo(LinkedHashMap()) { FuguConversation().apply { channelId = it } }
    private fun map() = ChatDatabase.getConversationMap("key-acme")
    /**
     * Null when no common response is stored; otherwise the secret keys in workspace order.
     */
    private fun keys() = CommonData.getCommonResponse()?.data?.workspacesInfo?.map { it.fuguSecretKey }
    /**
     * Drains the started-service queue up to the first service of class c, dropping earlier ones;
     * throws if none was started.
     */
    private fun started(c: Class<*>) = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == c.name }
    /**
     * Drains every stopped service so later calls see only new stops, and returns their short
     * class names.
     */
    private fun stopped() = generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.shortClassName }.toSet()

    @Test
    fun introSignIn() {
        // No stored login, so the launcher leads to the intro screen.
        CommonData.clearData()
        val intro = open(start(), IntroActivity::class.java)
        backend.answer("user/emailLogin", """{"message":"No account"}""", 404)
        // The empty email is expected to give the local prompt; "x" gets the 404 answer, whose
        // message is shown.
        for ((email, error) in listOf("" to "Please enter your email", "x" to "No account")) {
            enter(intro, R.id.etEmail, email)
            await { dialog() == error }
        }
        // This answer replaces the 404 for the same path.
        backend.answer("user/emailLogin", "${login(workspace("Acme", "ADMIN", "key-acme"))}")
        enter(intro, R.id.etEmail, "a")
        assertEquals("Acme", home(intro))
    }

    @Test
    fun createFirstWorkspace() {
        // A login with no workspaces, after which the launcher is expected to open
        // YourSpacesActivity.
        store()
        val spaces = open(start(), YourSpacesActivity::class.java)
        tap(spaces)
        val signUp = open(spaces, SignUpActivity::class.java)
        val url = signUp.findViewById<EditText>(R.id.etWorksapceUrl)
        signUp.findViewById<EditText>(R.id.etBusinessName).setText("My Shop")
        // Typing the business name fills the URL as the slug "my-shop" and leaves no hint.
        assertEquals("my-shop" to null, "${url.text}" to url.hint)
        enter(signUp, R.id.etWorksapceUrl, "")
        // Clearing the URL brings both the error and the placeholder hint back.
        assertEquals("Please enter your workspace URL" to "your-workspace", dialog() to "${url.hint}")
        enter(signUp, R.id.etBusinessName, " ")
        assertEquals("Please enter your business name", dialog())
        // Both rejected forms are stopped before any create request is sent.
        assertTrue(backend.sent("workspace/create").isEmpty())
        created("My Shop")
        enter(signUp, R.id.etBusinessName, "My Shop")
        val invites = open(signUp, SendInvitesActivity::class.java)
        // After creating, the socket is expected to be connected for the new workspace's
        // en_user_id, read through reflection.
        assertEquals("en-key-My Shop", SocketConnection::class.java.getDeclaredField("connectedEnUserId")
            .apply { isAccessible = true }.get(null))
        tap(invites)
        assertEquals("My Shop", home(invites))
    }

    @Test
    fun signUpAppendsOrShowsError() {
        // Acme is already stored, so a successful create must append to it, not replace it.
        store("Acme")
        val signUp = buildActivity(SignUpActivity::class.java).setup().get()
        backend.answer("workspace/create", """{"message":"URL taken"}""", 409)
        enter(signUp, R.id.etBusinessName, "Shop")
        // A 409 answer's message is shown in a dialog.
        await { dialog() == "URL taken" }
        created("Shop")
        enter(signUp, R.id.etBusinessName, "Shop")
        open(signUp, InviteOnboardActivity::class.java) // Google contacts, not the only workspace
        assertEquals(listOf("key-Acme", "key-Shop"), keys())
        // The new workspace is second in the list, so index 1 becomes the signed-in one.
        assertEquals(1, CommonData.getCurrentSignedInPosition())
    }

    @Test
    fun chatMessageTapOpensChat() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"))
        // Two pushes: Bob in channel 42 and Cy in channel 41; the channel_id given here replaces
        // the default 42.
        for ((name, id) in listOf("Bob" to 42, "Cy" to 41)) push(""""notification_type":1,"title":"Team","last_sent_by_full_name":"$name",
            "message":"hi","noti_msg":"hi all","date_time":"2026-01-02T03:04:05.000Z","channel_id":$id""")
        // Keeps the one notification whose first message comes from Bob.
        val (n, m) = notes.map { it to MessagingStyle.extractMessagingStyleFromNotification(it)?.messages?.get(0) }
            .single { it.second?.person?.name == "Bob" }
        assertEquals("Bob: hi all", "${m!!.person!!.name}: ${m.text}")
        assertEquals(java.time.Instant.parse("2026-01-02T03:04:05Z").toEpochMilli(), m.timestamp)
        java.util.TimeZone.setDefault(null)
        // The map key uses the same hash formula that TestBackend.workspace uses for the Acme ids.
        assertEquals(2, ChatDatabase.getNotificationsMap()["key-acme".hashCode() and 0xffff]!!.size) // cancelled on a switch
        n.contentIntent.send()
        // The content intent only starts FuguPushIntentService, so the test builds and runs it by
        // hand to reach the chat launch.
        buildService(FuguPushIntentService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val chat = shadowOf(app).nextStartedActivity
        // The chat intent carries the conversation as JSON, with channel 42 from Bob's push.
        assertEquals(".activity.ChatActivity 42", chat.component!!.shortClassName + " " + JSONObject(chat.getStringExtra("conversation")!!)["channel_id"])
    }

    @Test
    fun memberAddedAndCleared() {
        // Channels 41 and 42 are seeded in both stores so the pushes below change something in
        // each.
        ChatDatabase.setConversationMap(convs(41, 42), "key-acme")
        Fugu.setConversationList("key-acme", convs(41, 42))
        // No channel_id is given, so the default 42 applies.
        push(""""notification_type":2,"members_info":[],"muid":"m","message":"hi","chat_type":3,"domain":"school.example",
            "date_time":"1+00:00","added_member_info":{"user_unique_key":"u-1","user_id":7,"full_name":"A","user_image":""}""")
        await { map()[42L]?.muid == "m" }
        // Trace: the stored date_time "1+00:00" is expected to read "1.000Z", and one notification
        // count is recorded.
        assertEquals("1.000Z 1", "${map()[42L]!!.dateTime} ${Fugu.getNotificationCountList().size}")
        push(""""notification_type":3""")
        // got holds the member-added broadcast and then the clear-chat one.
        await { got.size == 2 }
        // Channel 42 sat at index 1 of [41, 42]; after clearing, only 41 remains in both stores,
        // and their key sets merge to [41].
        assertEquals("1 [41]", "${got[1].getIntExtra("position", -1)} ${map().keys + Fugu.getConversationList("key-acme").keys}")
    }

    @Test
    fun deactivateUser() {
        // A running MainActivity is in place for the first push.
        buildActivity(MainActivity::class.java).setup()
        push(""""notification_type":4""")
        // The first type-4 push removes Acme, the default key-acme.
        await { keys() == listOf("key-beta") }
        // The app process is marked as cached, that is, in the background, for the pushes that
        // follow.
        am.setProcesses(listOf(Proc().apply { pid = android.os.Process.myPid(); importance = Proc.IMPORTANCE_CACHED }))
        storeLogin(login(workspace("Acme", "ADMIN", "key-acme"), workspace("Beta", "MEMBER", "key-beta")))
        CommonData.setCurrentSignedInPosition(1)
        push(""""notification_type":4""")
        // Trace: signed in at position 1 with Acme removed, the position moves to 0 and the list
        // becomes [key-beta].
        assertEquals(listOf("key-beta") to 0, keys() to CommonData.getCurrentSignedInPosition())
        push(""""notification_type":4,"app_secret_key":"key-beta"""")
        // Removing the only workspace left clears the stored response, so keys() is null.
        assertNull(keys())
        storeLogin(login(workspace("Acme", "ADMIN", "key-acme"), workspace("Beta", "MEMBER", "key-beta")))
        // Position 2 is past the list; removing Beta still leaves [key-acme].
        CommonData.setCurrentSignedInPosition(2) // past the list
        push(""""notification_type":4,"app_secret_key":"key-beta"""")
        assertEquals(listOf("key-acme"), keys())
    }

    @Test
    fun videoCallHangUp() {
        // VideoCallService is listed as running so the END pushes have a service to stop.
        am.setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, VideoCallService::class.java) }))
        // Keys key-beta and key-DEFAULT; no stored workspace has key-DEFAULT.
        for (k in listOf("beta", "DEFAULT")) push(""""notification_type":5,"muid":"m","video_call_type":"END","app_secret_key":"key-$k",
            "hungup_type":"$k"""")
        await { got.size == 2 }
        // 9 is the user_id given to Beta in setUp; -1 comes from the key-DEFAULT push.
        assertEquals(listOf(9L, -1L), got.map { it.getLongExtra("user_id", 0) })
        assertEquals(setOf(".service.VideoCallService"), stopped())
    }

    @Test
    fun offerAnswerReject() {
        // This flag is static and outlives earlier tests, so it is reset first.
        State.isConferenceConnected = false
        buildActivity(MainActivity::class.java).setup()
        // Emits from here on go to TestSocket.sent instead of a network.
        TestSocket.record("en-key-acme")
        // The offer is handed to every registered socket listener as a server event would be.
        TestSocket.receive { it.onCalling("""{"video_call_type":"OFFER_CONFERENCE","muid":"m1","channel_id":42,
            "invite_link":"x/r","app_secret_key":"key-beta"}""") }
        val n = started(OngoingCallService::class.java).getParcelableExtra<Notification>("notification")!!
        // The first notification action opens the conference screen; its room name "r" is the last
        // part of invite_link "x/r".
        val conf = buildActivity(VideoConfActivity::class.java, shadowOf(n.actions[0].actionIntent).savedIntent).setup().get()
        assertEquals("r", "${conf.findViewById<TextView>(R.id.tvRoomName).text}")
        val recent = buildService(FuguOnClearFromRecentService::class.java, started(FuguOnClearFromRecentService::class.java))
            .create().startCommand(0, 1).get()
        // A second start with a null intent, as after a system restart.
        assertEquals(Service.START_STICKY, (recent as Service).onStartCommand(null, 0, 2)) // restarted by the system
        assertEquals("Conference", notes.last().extras.getString(Notification.EXTRA_TITLE))
        recent.onTaskRemoved(Intent())
        assertTrue(shadowOf(recent).isStoppedBySelf)
        stopped()
        // The second notification action rejects the conference.
        n.actions[1].actionIntent.send()
        // Runs the main looper once.
        await { true }
        val r = TestSocket.sent("video_conference").single()
        // user_id 9 comes from the key-beta workspace in the offer, and the payload carries
        // device_payload.
        assertEquals("REJECT_CONFERENCE 9 m1 42 true", "video_call_type user_id muid channel_id".split(" ")
            .joinToString(" ") { r.getString(it) } + " " + r.has("device_payload"))
        assertEquals(setOf(".service.OngoingCallService", ".service.ConferenceCallService"), stopped())
        State.isOutgoing = true
        HungUpBroadcast().onReceive(app, Intent().putExtra("action", "rejectCall"))
        // The rejectCall broadcast clears isOutgoing but emits nothing more, so one emit stays
        // recorded.
        assertEquals(false to 1, State.isOutgoing to TestSocket.sent.size)
    }

    @Test
    fun fcmTokenSentWithNextLogin() {
        backend.answer("user/accessTokenLogin", "${login(workspace("Acme", "ADMIN", "key-acme"))}")
        for (n in 1..2) {
            buildActivity(MainActivity::class.java).setup()
            // Each check moves the looper clock a second ahead, so delayed work before the login
            // request runs.
            await { shadowOf(app.mainLooper).idleFor(java.time.Duration.ofSeconds(1)); backend.sent("accessTokenLogin").size == n }
        }
        // The first launch logs in without a token; the second sends the stored FCM token.
        assertEquals("[null, ${CommonData.getFcmToken()!!}]", "${backend.sent("accessTokenLogin").map { JSONObject(it).opt("token") }}")
    }
}
