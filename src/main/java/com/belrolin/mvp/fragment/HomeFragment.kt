package com.belrolin.mvp.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrolin.mvp.R
import com.belrolin.mvp.activity.ChatActivity
import com.belrolin.mvp.activity.HomeSearchActivity
import com.belrolin.mvp.activity.MainActivity
import com.belrolin.mvp.constant.FuguAppConstant
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo
import com.belrolin.mvp.model.ConversationResponse
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.CommonParams
import com.belrolin.mvp.retrofit.CommonResponse
import com.belrolin.mvp.retrofit.ResponseResolver
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.ui.home.ConversationAdapter
import com.belrolin.mvp.ui.home.SpacesAdapter
import com.belrolin.mvp.util.Log

import com.google.gson.Gson

// The signed-in workspace's conversations (cached per app secret key in ChatDatabase, refreshed
// from the chat API), the drop-down list of workspaces and the new-chat button.
class HomeFragment : Fragment() {
    private val TAG = "HomeFragment"
    private var rvConversations: RecyclerView? = null
    private var rvSpaces: RecyclerView? = null
    private var tvNoConversations: TextView? = null
    private var fabNewChat: View? = null
    private var spacesAdapter: SpacesAdapter? = null
    private val conversationAdapter = ConversationAdapter { openChat(it) }
    private val mainHandler = Handler(Looper.getMainLooper())
    private var isFabHidden = false
    // Secret key of the workspace whose conversations are shown
    private var shownSecretKey: String? = null

    private val conversationsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "user_added_intent") apiGetConversations() else updateList()
        }
    }

    interface ChangeBusiness {
        fun changeBusinessSuccess()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvNoConversations = view.findViewById(R.id.tvNoConversations)
        rvConversations = view.findViewById(R.id.rvConversations)
        rvConversations!!.layoutManager = LinearLayoutManager(requireContext())
        rvConversations!!.adapter = conversationAdapter
        spacesAdapter = SpacesAdapter(requireActivity() as SpacesAdapter.SelectBusiness)
        rvSpaces = view.findViewById(R.id.rvSpaces)
        rvSpaces!!.layoutManager = LinearLayoutManager(requireContext())
        rvSpaces!!.adapter = spacesAdapter
        fabNewChat = view.findViewById(R.id.fabNewChat)
        fabNewChat!!.visibility = if (isFabHidden) View.GONE else View.VISIBLE
        fabNewChat!!.setOnClickListener {
            startActivity(Intent(requireContext(), HomeSearchActivity::class.java))
        }
        setUpSpacesRecycler()
        loadConversations(false)
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction("channel_intent")
        filter.addAction("clear_chat")
        filter.addAction("user_added_intent")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(conversationsReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(conversationsReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rvConversations = null
        rvSpaces = null
        tvNoConversations = null
        fabNewChat = null
        spacesAdapter = null
    }

    private fun currentWorkspace(): WorkspacesInfo? {
        val workspaces = CommonData.getCommonResponse()?.data?.getWorkspacesInfo() ?: return null
        return workspaces.getOrNull(CommonData.getCurrentSignedInPosition())
    }

    // The cached list is shown at once; the API answer replaces it.
    private fun loadConversations(isAnimation: Boolean) {
        val workspace = currentWorkspace() ?: return
        shownSecretKey = workspace.fuguSecretKey
        showConversations(ChatDatabase.getConversationMap(workspace.fuguSecretKey).values)
        if (isAnimation) {
            rvConversations?.alpha = 0f
            rvConversations?.animate()?.alpha(1f)?.setDuration(300)?.start()
        }
        apiGetConversations()
    }

    private fun apiGetConversations() {
        val workspace = currentWorkspace() ?: return
        val secretKey = workspace.fuguSecretKey
        val params = CommonParams.Builder()
            .add("en_user_id", workspace.enUserId)
            .add("page_start", 1)
            .build()
        RestClient.getApiInterface().getConversations(secretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<ConversationResponse>() {
                override fun success(response: ConversationResponse) {
                    val conversationMap = LinkedHashMap<Long, FuguConversation>()
                    for (conversation in response.data.conversationList) {
                        conversationMap[conversation.channelId] = conversation
                    }
                    ChatDatabase.setConversationMap(conversationMap, secretKey)
                    if (secretKey == shownSecretKey) showConversations(conversationMap.values)
                }

                override fun failure(error: APIError) {
                    Log.e(TAG, error.message)
                }
            })
    }

    // Newest first; the server's ISO UTC times sort as strings.
    private fun showConversations(conversations: Collection<FuguConversation>) {
        val sorted = conversations.sortedByDescending { it.dateTime ?: "" }
        conversationAdapter.setConversations(sorted)
        tvNoConversations?.visibility = if (sorted.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openChat(conversation: FuguConversation) {
        val secretKey = shownSecretKey
        if (secretKey != null && (conversation.unreadCount ?: 0) > 0) {
            val conversationMap = ChatDatabase.getConversationMap(secretKey)
            conversationMap[conversation.channelId]?.unreadCount = 0
            ChatDatabase.setConversationMap(conversationMap, secretKey)
            conversation.unreadCount = 0
            showConversations(conversationMap.values)
        }
        val intent = Intent(requireContext(), ChatActivity::class.java)
        intent.putExtra("conversation", Gson().toJson(conversation, FuguConversation::class.java))
        intent.putExtra("fromHome", true)
        startActivity(intent)
    }

    fun hideFab(hide: Boolean) {
        isFabHidden = hide
        fabNewChat?.visibility = if (hide) View.GONE else View.VISIBLE
    }

    fun navigateToTopOfScreen() {
        rvConversations?.scrollToPosition(0)
    }

    fun apiClearChat(muid: String, channelId: Long?) {
        val workspace = currentWorkspace() ?: return
        val secretKey = workspace.fuguSecretKey
        val params = CommonParams.Builder()
            .add("en_user_id", workspace.enUserId)
            .add("channel_id", channelId)
            .add("muid", muid)
            .build()
        RestClient.getApiInterface().clearChatHistory(secretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<CommonResponse>(activity, true, true) {
                override fun success(response: CommonResponse) {
                    ChatDatabase.setMessageList(ArrayList(), channelId)
                    val conversationMap = ChatDatabase.getConversationMap(secretKey)
                    val conversation = conversationMap[channelId]
                    if (conversation != null) {
                        conversation.message = ""
                        conversation.unreadCount = 0
                        ChatDatabase.setConversationMap(conversationMap, secretKey)
                    }
                    updateList()
                }

                override fun failure(error: APIError) {
                }
            })
    }

    fun removeChat(channelId: Long?) {
        val secretKey = currentWorkspace()?.fuguSecretKey ?: return
        val conversationMap = ChatDatabase.getConversationMap(secretKey)
        if (conversationMap.remove(channelId) != null) {
            ChatDatabase.setConversationMap(conversationMap, secretKey)
        }
        updateList()
    }

    // isMuted is the conversation's new state, "MUTED" or "UNMUTED".
    fun muteGroup(channelId: Long?, isMuted: String) {
        val workspace = currentWorkspace() ?: return
        val secretKey = workspace.fuguSecretKey
        val level = if (isMuted == "MUTED") FuguAppConstant.NOTIFICATION_LEVEL.DIRECT_MESSAGES
        else FuguAppConstant.NOTIFICATION_LEVEL.ALL_MESSAGES
        val params = CommonParams.Builder()
            .add("en_user_id", workspace.enUserId)
            .add("channel_id", channelId)
            .add("notification_level", level.toString())
            .build()
        RestClient.getApiInterface().changeNotificationLevel(secretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<CommonResponse>(activity, false, true) {
                override fun success(response: CommonResponse) {
                    val conversationMap = ChatDatabase.getConversationMap(secretKey)
                    val conversation = conversationMap[channelId]
                    if (conversation != null) {
                        conversation.notification = isMuted
                        ChatDatabase.setConversationMap(conversationMap, secretKey)
                    }
                    updateList()
                }

                override fun failure(error: APIError) {
                }
            })
    }

    // The same workspace was picked again: the list just closes.
    fun selectBusiness() {
        toolBarDropDownManipulation()
        (activity as? MainActivity)?.arrowAnimation()
    }

    fun toolBarDropDownManipulation() {
        val spaces = rvSpaces ?: return
        if (spaces.visibility == View.VISIBLE) {
            spaces.visibility = View.GONE
        } else {
            setUpSpacesRecycler()
            spaces.visibility = View.VISIBLE
        }
    }

    fun changeBusiness(position: Int, isAnimation: Boolean, refreshCurrentPosition: Boolean, callback: ChangeBusiness) {
        runOnMain {
            CommonData.setCurrentSignedInPosition(position)
            rvSpaces?.visibility = View.GONE
            setUpSpacesRecycler()
            loadConversations(isAnimation && !refreshCurrentPosition)
            callback.changeBusinessSuccess()
        }
    }

    // May run on a worker thread: the stored login is read here, the list is filled on the main
    // thread.
    fun setUpSpacesRecycler() {
        val workspaces = CommonData.getCommonResponse()?.data?.getWorkspacesInfo() ?: return
        val position = CommonData.getCurrentSignedInPosition()
        runOnMain { spacesAdapter?.setWorkspaces(workspaces, position) }
    }

    // After the login refresh: when the shown workspace is no longer among the user's workspaces
    // (the user was disabled there), the list and title move to the stored workspace.
    fun checkIfUserIsDisabled() {
        val workspaces = CommonData.getCommonResponse()?.data?.getWorkspacesInfo() ?: return
        val shown = shownSecretKey ?: return
        if (workspaces.isEmpty() || workspaces.any { it.fuguSecretKey == shown }) return
        if (CommonData.getCurrentSignedInPosition() >= workspaces.size) {
            CommonData.setCurrentSignedInPosition(0)
        }
        val workspaceName = workspaces[CommonData.getCurrentSignedInPosition()].getWorkspaceName()
        runOnMain {
            setUpSpacesRecycler()
            loadConversations(false)
            (activity as? MainActivity)?.setWorkspaceName(workspaceName)
        }
    }

    // Queued messages went out (or the network came back): the list is fetched again.
    fun backgroundSendingDone() {
        runOnMain { apiGetConversations() }
    }

    // Re-reads the cached conversations; callable from any thread.
    fun updateList() {
        val secretKey = shownSecretKey ?: return
        val conversations = ChatDatabase.getConversationMap(secretKey).values
        runOnMain {
            if (secretKey == shownSecretKey) showConversations(conversations)
        }
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post { block() }
    }
}
