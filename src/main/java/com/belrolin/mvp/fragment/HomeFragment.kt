/*
 * Shows the conversations of the current workspace: first those read from ChatDatabase under its
 * secret key, then the server's first page, which replaces them. shownSecretKey marks whose
 * conversations are on screen. loadConversations sets it, and updateList, which any thread may
 * call, reads the cache for that key and draws only if the key still matches on the main thread.
 * Single-channel server calls, local broadcasts and the activity's callbacks all end in
 * updateList. Switching workspace stores the new position in CommonData and reloads.
 */
package com.belrolin.mvp.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.activity.HomeSearchActivity
import com.belrolin.mvp.activity.MainActivity
import com.belrolin.mvp.constant.FuguAppConstant
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.model.ConversationResponse
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.CommonResponse
import com.belrolin.mvp.retrofit.ResponseResolver
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.home.ConversationAdapter
import com.belrolin.mvp.ui.home.SpacesAdapter
import com.belrolin.mvp.ui.home.newList
import com.belrolin.mvp.utils.FuguUtils
import retrofit2.Call

// The signed-in workspace's conversations (cached per app secret key in ChatDatabase, refreshed
// from the chat API), the drop-down list of workspaces and the new-chat button.
class HomeFragment : Fragment() {
    /**
     * The views exist only after onCreateView; calls made before that find null and change nothing
     * on screen.
     */
    private var rvSpaces: RecyclerView? = null
    private var rvConversations: RecyclerView? = null
    private var fab: View? = null
    /**
     * Remembered so that a hideFab call made before the view exists still applies when the button
     * is created.
     */
    private var isFabHidden = false
    private val conversationAdapter = ConversationAdapter()
    private val spacesAdapter = SpacesAdapter(this)
    // Secret key of the workspace whose conversations are shown
    private var shownSecretKey: String? = null

    private val conversationsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A user_added_intent broadcast fetches from the server, while channel_intent and
            // clear_chat only redraw from the cache.
            if (intent.action == "user_added_intent") apiGetConversations() else updateList()
        }
    }

    interface ChangeBusiness {
        fun changeBusinessSuccess()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        rvConversations = newList(context, conversationAdapter)
        // Drawn over the conversations and hidden until the toolbar toggles it.
        rvSpaces = newList(context, spacesAdapter).apply {
            isVisible = false
            setBackgroundColor(Color.WHITE)
        }
        fab = Button(context).apply {
            text = "+"
            isVisible = !isFabHidden
            setOnClickListener { startActivity(Intent(context, HomeSearchActivity::class.java)) }
        }
        return FrameLayout(context).apply {
            addView(rvConversations)
            // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the workspace list spans the
            // width at its own height, and the button sits at the bottom end.
            addView(rvSpaces, FrameLayout.LayoutParams(-1, -2))
            addView(fab, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.END))
        }
    }

    // Also after a chat was closed: the server's unread counts replace the cached ones.
    override fun onResume() {
        super.onResume()
        loadConversations()
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter("channel_intent")
        filter.addAction("clear_chat")
        filter.addAction("user_added_intent")
        // The receiver is registered only between onStart and onStop, so broadcasts sent while
        // stopped are missed; onResume reloads in any case.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(conversationsReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(conversationsReceiver)
    }

    // The cached list is shown at once; the API answer replaces it.
    private fun loadConversations() {
        // Set before updateList, which returns early while the key is null; with no current
        // workspace the method stops and the previous key stays.
        shownSecretKey = BaseActivity.currentWorkspace()?.fuguSecretKey ?: return
        setUpSpacesRecycler()
        updateList()
        apiGetConversations()
    }

    private fun apiGetConversations() {
        val workspace = BaseActivity.currentWorkspace() ?: return
        // Captured now, so a reply arriving after a workspace switch is stored under the workspace
        // that asked for it and is not shown for the new one.
        val secretKey = workspace.fuguSecretKey
        RestClient.getApiInterface()
            .getConversations(secretKey, 1, FuguUtils.APP_VERSION, hashMapOf<String, Any>("en_user_id" to workspace.enUserId, "page_start" to 1))
            .enqueue(object : ResponseResolver<ConversationResponse>() {
                override fun success(response: ConversationResponse) {
                    // The cached map is replaced by page 1 only, keyed by channel id:
                    // conversations missing from that page drop out, and when two share an id the
                    // later one wins.
                    ChatDatabase.setConversationMap(response.data.conversationList.associateBy { it.channelId }, secretKey)
                    updateList()
                }

                override fun failure(error: APIError) {}
            })
    }

    // A chat API call on one channel; on success the cached conversation is updated and redrawn.
    private fun channelCall(
        channelId: Long?, key: String, value: String,
        call: (String, Map<String, Any?>) -> Call<CommonResponse>, update: (FuguConversation) -> Unit
    ) {
        val workspace = BaseActivity.currentWorkspace() ?: return
        val secretKey = workspace.fuguSecretKey
        // The body always has en_user_id and channel_id, plus the one pair given, such as "muid"
        // or "notification_level".
        call(secretKey, hashMapOf("en_user_id" to workspace.enUserId, "channel_id" to channelId, key to value))
            .enqueue(object : ResponseResolver<CommonResponse>(activity, false, true) {
                override fun success(response: CommonResponse) {
                    // Read again at success time, so changes saved while the call ran are kept; a
                    // channel that is not in the cache gets no update, but the list is still
                    // redrawn.
                    val conversationMap = ChatDatabase.getConversationMap(secretKey)
                    conversationMap[channelId]?.let {
                        update(it)
                        ChatDatabase.setConversationMap(conversationMap, secretKey)
                    }
                    updateList()
                }

                override fun failure(error: APIError) {}
            })
    }

    fun hideFab(hide: Boolean) {
        isFabHidden = hide
        fab?.isVisible = !hide
    }

    fun navigateToTopOfScreen() {
        rvConversations?.scrollToPosition(0)
    }

    fun apiClearChat(muid: String, channelId: Long?) =
        channelCall(channelId, "muid", muid, { k, p -> RestClient.getApiInterface().clearChatHistory(k, 1, FuguUtils.APP_VERSION, p) }) {
            ChatDatabase.setMessageList(ArrayList(), channelId)
            it.message = ""
            it.unreadCount = 0
        }

    fun removeChat(channelId: Long?) {
        // Only local: there is no server call, and it edits the workspace on screen rather than
        // the current one.
        val secretKey = shownSecretKey ?: return
        val conversationMap = ChatDatabase.getConversationMap(secretKey)
        conversationMap.remove(channelId)
        ChatDatabase.setConversationMap(conversationMap, secretKey)
        updateList()
    }

    // isMuted is the conversation's new state, "MUTED" or "UNMUTED".
    fun muteGroup(channelId: Long?, isMuted: String) {
        // "MUTED" sends DIRECT_MESSAGES and any other value sends ALL_MESSAGES, as its toString
        // text; on success the string itself is stored as the conversation's notification field.
        val level = if (isMuted == "MUTED") FuguAppConstant.NOTIFICATION_LEVEL.DIRECT_MESSAGES
        else FuguAppConstant.NOTIFICATION_LEVEL.ALL_MESSAGES
        channelCall(channelId, "notification_level", level.toString(),
            { k, p -> RestClient.getApiInterface().changeNotificationLevel(k, 1, FuguUtils.APP_VERSION, p) }) { it.notification = isMuted }
    }

    // The same workspace was picked again: the list just closes.
    fun selectBusiness() {
        toolBarDropDownManipulation()
        (activity as? MainActivity)?.arrowAnimation()
    }

    fun toolBarDropDownManipulation() {
        // The items are refreshed before each toggle, so opening the list shows the current
        // workspaces.
        setUpSpacesRecycler()
        rvSpaces?.let { it.isVisible = !it.isVisible }
    }

    fun changeBusiness(position: Int, isAnimation: Boolean, refreshCurrentPosition: Boolean, callback: ChangeBusiness) =
        runOnMain {
            // The position is stored first; loadConversations then uses whatever
            // BaseActivity.currentWorkspace() returns.
            CommonData.setCurrentSignedInPosition(position)
            rvSpaces?.isVisible = false
            loadConversations()
            callback.changeBusinessSuccess()
        }

    // May run on a worker thread.
    fun setUpSpacesRecycler() {
        // The login response is read on the calling thread, and only the adapter update goes to
        // the main thread; before login nothing changes.
        val workspaces = CommonData.getCommonResponse()?.data?.getWorkspacesInfo() ?: return
        runOnMain { spacesAdapter.items = workspaces }
    }

    // After the login refresh (worker thread): when the shown workspace is no longer among the
    // user's workspaces (the user was disabled there), the list and title move to the stored one.
    fun checkIfUserIsDisabled() {
        val workspaces = CommonData.getCommonResponse()?.data?.getWorkspacesInfo() ?: return
        if (workspaces.isEmpty() || workspaces.any { it.fuguSecretKey == shownSecretKey }) return
        // An index past the shortened list is reset to 0, so position 2 with two workspaces left
        // becomes 0.
        if (CommonData.getCurrentSignedInPosition() >= workspaces.size) CommonData.setCurrentSignedInPosition(0)
        // The !! throws if no current workspace is found at this point.
        val workspaceName = BaseActivity.currentWorkspace()!!.getWorkspaceName()
        runOnMain {
            loadConversations()
            (activity as? MainActivity)?.setWorkspaceName(workspaceName)
        }
    }

    // Queued messages went out (or the network came back): the list is fetched again.
    fun backgroundSendingDone() = apiGetConversations()

    // Re-reads the cached conversations; callable from any thread.
    fun updateList() {
        val secretKey = shownSecretKey ?: return
        val conversations = ChatDatabase.getConversationMap(secretKey).values
        // The read happens here on the caller's thread. The key check drops a result read for k1
        // when the user has switched to k2 before the post runs.
        runOnMain { if (secretKey == shownSecretKey) conversationAdapter.show(conversations) }
    }

    private fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs at once, before runOnMain returns; on any other thread
        // it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
