/*
 * Robolectric tests that reach GroupInformationActivity through the real screens and check what
 * each setting, member action and dialog sends and changes. The path is: build MainActivity, tap
 * the first conversation row, and start ChatActivity from the intent that tap launched. Then pick
 * a menu item and build the info screen from the intent ChatActivity started for a result. A
 * TestBackend mock server answers each API path with canned JSON. The tests read the recorded
 * request bodies back from it. After each click the main looper is idled so posted work runs, and
 * await polls for results that arrive off the main thread.
 */
package com.belrolin.mvp.activity

import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.R
import com.belrolin.mvp.TestBackend
import com.belrolin.mvp.TestBackend.Companion.await
import com.belrolin.mvp.adapter.MessageAdapter
import com.belrolin.mvp.constant.FuguAppConstant.FileType.IMAGE_FILE
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.model.Message
import com.belrolin.mvp.ui.home.ConversationAdapter
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class GroupInformationActivityTest {
    /**
     * Mock server, started in setUp and stopped in end; answers can be replaced per test before
     * open() runs.
     */
    private val b = TestBackend()
    lateinit var chat: ChatActivity
    lateinit var info: GroupInformationActivity
    /**
     * Kept from open() so leaveClosesInfoThenChat can hand the info screen's result back to chat
     * with the same request intent.
     */
    lateinit var req: Intent

    @Before
    fun setUp() {
        b.start()
        // The workspace key "k" is the key notificationLevel later uses to look up the
        // conversation map.
        TestBackend.storeLogin(TestBackend.login(TestBackend.workspace("Acme", "ADMIN", "k")))
        // A single conversation, channel 5, which every request body and database check below
        // refers to.
        b.answer("conversation/list", """{"data":{"conversation_list":[{"channel_id":5}]}}""")
        b.answer("conversation/messages", """{"data":{"messages":[]}}""")
    }

    @After
    fun end() = b.stop()

    /**
     * Runs the tasks already posted to the main looper, so click handlers and dialog callbacks
     * finish before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search of the view tree for the first RecyclerView whose adapter is a
     * ConversationAdapter; returns null when there is none, which makes the !! in open() fail.
     */
    private fun convs(v: View): RecyclerView? = (v as? RecyclerView)?.takeIf { it.adapter is ConversationAdapter }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { convs(g.getChildAt(it)) } }

    private fun tap(r: RecyclerView, i: Int) {
        // getChildAt counts laid-out children, not adapter positions, so this waits until row i
        // exists on screen.
        await { r.childCount > i }
        r.getChildAt(i).performClick()
        idle()
    }

    /**
     * In these tests row 0 of rvSettings picks the notification level, row 1 deletes the chat and
     * row 2 leaves the group.
     */
    private fun setting(i: Int) = tap(info.findViewById(R.id.rvSettings), i)

    private fun member(t: String) {
        val v = ArrayList<View>()
        // Flag 1 is View.FIND_VIEWS_WITH_TEXT; the lookup is retried until some member row shows
        // the text, and the first match is clicked.
        await { info.findViewById<View>(R.id.rvMembers).findViewsWithText(v, t, 1); v.any() }
        v[0].performClick()
        idle()
    }

    /**
     * Takes recorded requests one by one, waiting up to 2 seconds each, and discards them until a
     * path contains the fragment. When the server runs dry, takeRequest returns null and ends the
     * sequence, so first throws if nothing matched.
     */
    private fun body(path: String) = generateSequence { b.server.takeRequest(2, SECONDS) }
        .first { it.path!!.contains(path) }.body.readUtf8()

    private fun yes() {
        getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun ids() = info.membersList.map { it.userId }
    private fun text(id: Int) = info.findViewById<TextView>(id).text.toString()

    // Home -> chat -> menu: group info
    private fun open(n: Int = 3) {
        // Builds n members with ids 1..n named "x<id>y"; with n = 12 the name "x1y" does not occur
        // inside "x12y", so member("x1y") hits only user 1.
        val m = (1..n).joinToString(",") { """{"user_id":$it,"full_name":"x${it}y"}""" }
        b.answer("chat/groupInfo", """{"data":{"custom_label":"Team","notification":"ALL_MESSAGES","chat_members":[$m]}}""")
        val main = buildActivity(MainActivity::class.java).setup().get()
        tap(convs(main.window.decorView)!!, 0)
        chat = buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(chat).clickMenuItem(1)
        // The info screen is started for a result, so its intent is taken from the
        // started-for-result queue.
        req = shadowOf(chat).nextStartedActivityForResult.intent
        info = buildActivity(GroupInformationActivity::class.java, req).setup().get()
        // Returns once the group info answer has filled membersList.
        await { ids().any() }
    }

    @Test
    fun leaveClosesInfoThenChat() {
        open()
        setting(2)
        yes()
        // Leaving is confirmed in a dialog and the leave request names channel 5.
        assertTrue(body("chat/leave").contains("\"channel_id\":5"))
        await { info.isFinishing }
        assertEquals(RESULT_OK, shadowOf(info).resultCode)
        // Chat finishes when it receives RESULT_OK for this request.
        shadowOf(chat).receiveResult(req, RESULT_OK, null)
        assertTrue(chat.isFinishing)
    }

    @Test
    fun deleteChatClearsChannel() {
        // Seeds the message list, message map and unsent map for channel 5 so the test can check
        // that deleting the chat empties all three.
        ChatDatabase.setMessageList(arrayListOf(Message()), 5L)
        ChatDatabase.setMessageMap(linkedMapOf("m" to Message()), 5L)
        ChatDatabase.setUnsentMessageMapByChannel(5L, linkedMapOf("u" to Message()))
        open()
        // A file in channel 5's image directory; deleting the chat must remove it too.
        val file = MessageAdapter.getFileDirectory(info, IMAGE_FILE, 5L).apply { mkdirs() }.resolve("a")
        file.writeText("x")
        setting(1)
        yes()
        body("chat/clear")
        // After the clear request the info screen starts MainActivity, carrying the open_home
        // extra checked next.
        await { shadowOf(info).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        val home = shadowOf(info).nextStartedActivity
        assertEquals("open_home", home.getStringExtra("open_home"))
        assertTrue(ChatDatabase.getMessageList(5L).isEmpty() && ChatDatabase.getUnsentMessageMap().isEmpty())
        // The persisted message map for channel 5 becomes an empty JSON object, not a missing key.
        assertEquals("{}", info.getSharedPreferences("chat_database", 0).getString("message_map_5", null))
        assertFalse(file.exists())
    }

    @Test
    fun removeMemberKeepsPlaceholder() {
        open(12)
        assertEquals("12 members", text(R.id.tvParticipants))
        member("x1y")
        yes()
        assertTrue(body("chat/removeMember").contains("\"user_ids_to_remove\":[1]"))
        await { text(R.id.tvParticipants) == "11 members" }
        // After user 1 is removed from 12, the ids run 2..11, then a -1 placeholder, then 12: ten
        // regular ids, the placeholder, then the last member.
        assertEquals((2L..11L) + -1L + 12L, ids())
        // The "View all" row opens the full list, where member 12 can be tapped.
        member("View all")
        member("x12y")
        yes()
        await { text(R.id.tvParticipants) == "10 members" }
        // Removing 12 leaves ten members, 2..11, and the placeholder is gone from membersList.
        assertEquals((2L..11L).toList(), ids())
    }

    @Test
    fun notificationLevel() {
        open()
        // Dialog item index to expected subtitle, visited in the order 1, 0, 2 so each pick
        // differs from the one before.
        for ((i, label) in mapOf(1 to "Mentions only", 0 to "All messages", 2 to "Direct mentions only")) {
            setting(0)
            shadowOf(getLatestAlertDialog()).clickOnItem(i)
            // Item 0 stores UNMUTED for channel 5 and any other item stores MUTED, under workspace
            // key "k".
            await { ChatDatabase.getConversationMap("k")[5L]!!.notification == if (i > 0) "MUTED" else "UNMUTED" }
            assertEquals(label, info.groupSettingList[0].subtitle)
        }
    }

    @Test
    fun renameOnlyToNewName() {
        open()
        info.findViewById<View>(R.id.tvEditName).performClick()
        val d = ShadowDialog.getLatestDialog()
        val et = d.findViewById<EditText>(R.id.etGroupName)
        val save = d.findViewById<View>(R.id.btnSave)
        // An empty name and the unchanged name "Team" keep the dialog open; only " New " closes it
        // and is sent trimmed as "New".
        for (t in listOf("", "Team", " New ")) {
            et.setText(t)
            save.performClick()
            assertEquals(t != " New ", d.isShowing)
        }
        assertTrue(body("chat/editInfo").contains("\"custom_label\":\"New\""))
        await { text(R.id.tvGroupName) == "New" }
    }

    @Test
    fun failuresChangeNothing() {
        // Leave and remove-member both fail with 500; afterwards both dialogs are dismissed, the
        // member list is unchanged and the screen does not finish.
        b.answer("chat/leave", "{}", 500)
        b.answer("chat/removeMember", "{}", 500)
        open()
        member("x1y")
        yes()
        await { !getLatestAlertDialog().isShowing }
        setting(2)
        yes()
        await { !getLatestAlertDialog().isShowing }
        assertEquals(listOf(1L, 2L, 3L), ids())
        assertFalse(info.isFinishing)
    }
}
