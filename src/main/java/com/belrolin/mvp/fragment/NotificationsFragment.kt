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

import com.belrolin.mvp.MvpApplication
import com.belrolin.mvp.R
import com.belrolin.mvp.activity.ChatActivity
import com.belrolin.mvp.activity.MainActivity
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.model.Notification
import com.belrolin.mvp.model.NotificationResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.CommonParams
import com.belrolin.mvp.retrofit.CommonResponse
import com.belrolin.mvp.retrofit.ResponseResolver
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.socket.SocketConnection
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.home.NotificationAdapter
import com.belrolin.mvp.util.Log

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// The signed-in workspace's notifications. While the tab is shown, new messages on the socket and
// member-added pushes fetch the list again.
class NotificationsFragment : Fragment() {
    private val TAG = "NotificationsFragment"
    private var rvNotifications: RecyclerView? = null
    private var tvNoNotifications: TextView? = null
    private val notifications = ArrayList<Notification>()
    private val adapter = NotificationAdapter { openNotification(it) }
    private val mainHandler = Handler(Looper.getMainLooper())
    private var isListening = false

    private val socketListener = object : SocketConnection.SocketClientCallback {
        override fun onMessageReceived(messageJson: String) {
            mainHandler.post { apiGetNotifications(1) }
        }

        override fun onThreadMessageReceived(messageJson: String) {
            mainHandler.post { apiGetNotifications(1) }
        }
    }

    private val memberAddedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            apiGetNotifications(1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvNoNotifications = view.findViewById(R.id.tvNoNotifications)
        rvNotifications = view.findViewById(R.id.rvNotifications)
        rvNotifications!!.layoutManager = LinearLayoutManager(requireContext())
        rvNotifications!!.adapter = adapter
        showNotifications()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rvNotifications = null
        tvNoNotifications = null
    }

    override fun onDestroy() {
        super.onDestroy()
        terminateFayeConnection()
    }

    private fun currentWorkspace(): WorkspacesInfo? {
        val workspaces = CommonData.getCommonResponse()?.data?.getWorkspacesInfo() ?: return null
        return workspaces.getOrNull(CommonData.getCurrentSignedInPosition())
    }

    // Page 1 replaces the list, later pages are appended.
    fun apiGetNotifications(page: Int) {
        val workspace = currentWorkspace() ?: return
        val params = CommonParams.Builder()
            .add("en_user_id", workspace.enUserId)
            .add("page_start", page)
            .build()
        RestClient.getApiInterface().getNotifications(workspace.fuguSecretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<NotificationResponse>() {
                override fun success(response: NotificationResponse) {
                    if (page == 1) notifications.clear()
                    notifications.addAll(response.data.notificationList)
                    showNotifications()
                }

                override fun failure(error: APIError) {
                    Log.e(TAG, error.message)
                }
            })
    }

    // Started from the toolbar's "read all" after the activity showed its loader.
    fun apiMarkAllNotificationsRead() {
        val workspace = currentWorkspace()
        if (workspace == null) {
            (activity as? BaseActivity)?.hideLoading()
            return
        }
        val params = CommonParams.Builder()
            .add("en_user_id", workspace.enUserId)
            .build()
        RestClient.getApiInterface().readAllNotifications(workspace.fuguSecretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<CommonResponse>(activity, false, true) {
                override fun success(response: CommonResponse) {
                    (activity as? BaseActivity)?.hideLoading()
                    val now = utcNow()
                    for (notification in notifications) {
                        if (notification.readAt == null) notification.readAt = now
                    }
                    showNotifications()
                }

                override fun failure(error: APIError) {
                    (activity as? BaseActivity)?.hideLoading()
                }
            })
    }

    fun setUpfayeConection() {
        if (isListening) return
        isListening = true
        SocketConnection.addSocketListener(socketListener)
        LocalBroadcastManager.getInstance(MvpApplication.getAppContext())
            .registerReceiver(memberAddedReceiver, IntentFilter("user_added_intent"))
    }

    fun terminateFayeConnection() {
        if (!isListening) return
        isListening = false
        SocketConnection.removeSocketListener(socketListener)
        LocalBroadcastManager.getInstance(MvpApplication.getAppContext())
            .unregisterReceiver(memberAddedReceiver)
    }

    // Marks one notification as read in the list.
    fun publishMessage(notificationId: Int) {
        val notification = notifications.firstOrNull { it.id == notificationId.toLong() } ?: return
        if (notification.readAt == null) {
            notification.readAt = utcNow()
            showNotifications()
        }
    }

    private fun showNotifications() {
        adapter.setNotifications(notifications)
        tvNoNotifications?.visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
        (activity as? MainActivity)?.inflateMenu(notifications.any { it.readAt == null })
    }

    // Opens the notification's channel: the cached conversation when there is one, else one built
    // from the notification.
    private fun openNotification(notification: Notification) {
        notification.id?.let { publishMessage(it.toInt()) }
        val channelId = notification.channelId ?: return
        val workspace = currentWorkspace() ?: return
        var conversation = ChatDatabase.getConversationMap(workspace.fuguSecretKey)[channelId]
        if (conversation == null) {
            conversation = FuguConversation()
            conversation.channelId = channelId
            conversation.label = notification.title
            conversation.userId = workspace.userId
        }
        val intent = Intent(requireContext(), ChatActivity::class.java)
        intent.putExtra("conversation", Gson().toJson(conversation, FuguConversation::class.java))
        intent.putExtra("fromHome", true)
        startActivity(intent)
    }

    private fun utcNow(): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date())
    }
}
