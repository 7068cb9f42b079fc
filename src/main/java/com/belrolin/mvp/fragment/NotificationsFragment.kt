/*
 * Lists notifications fetched page by page from the server and keeps their read state in the local
 * list. A tap marks the row read locally and opens its chat. Once setUpfayeConection adds the
 * socket listener, every message refetches page 1 until onDestroy removes it. Every change redraws
 * through showNotifications, which also tells MainActivity whether unread rows remain.
 */
package com.belrolin.mvp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.belrolin.mvp.activity.MainActivity
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.model.Notification
import com.belrolin.mvp.model.NotificationResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.CommonResponse
import com.belrolin.mvp.retrofit.ResponseResolver
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.socket.SocketConnection
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.home.RowAdapter
import com.belrolin.mvp.ui.home.newList
import com.belrolin.mvp.ui.home.openChat
import com.belrolin.mvp.utils.DateUtils
import com.belrolin.mvp.utils.FuguUtils
import java.util.Date

// The signed-in workspace's notifications (unread ones marked); while the tab is shown, new
// messages on the socket fetch them again.
class NotificationsFragment : Fragment() {
    private val notifications = ArrayList<Notification>()
    /**
     * An unread row, one with a null readAt, gets a bullet before its title.
     */
    private val adapter = RowAdapter<Notification>({ n, _ -> (if (n.readAt == null) "\u2022 " else "") + n.title to n.body }) { n, _ ->
        n.id?.let { publishMessage(it.toInt()) }
        val workspace = BaseActivity.currentWorkspace()
        // Opens the cached conversation for the channel when there is one; otherwise it opens a
        // minimal conversation built from the notification's channel and title and the workspace's
        // user id.
        openChat(context, workspace?.let { ChatDatabase.getConversationMap(it.fuguSecretKey)[n.channelId] }
            ?: FuguConversation().apply {
                channelId = n.channelId
                label = n.title
                userId = workspace?.userId
            })
    }

    private val socketListener = object : SocketConnection.SocketClientCallback {
        // Both kinds of message reload page 1, which replaces the list.
        override fun onMessageReceived(messageJson: String) = apiGetNotifications(1)

        override fun onThreadMessageReceived(messageJson: String) = apiGetNotifications(1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        newList(requireContext(), adapter)

    override fun onDestroy() {
        super.onDestroy()
        terminateFayeConnection()
    }

    // Page 1 replaces the list, later pages are appended.
    fun apiGetNotifications(page: Int) {
        val workspace = BaseActivity.currentWorkspace() ?: return
        RestClient.getApiInterface().getNotifications(workspace.fuguSecretKey, 1, FuguUtils.APP_VERSION,
            hashMapOf<String, Any>("en_user_id" to workspace.enUserId, "page_start" to page))
            .enqueue(object : ResponseResolver<NotificationResponse>() {
                override fun success(response: NotificationResponse) {
                    // Clearing only for page 1 lets a refresh replace the list while later pages
                    // add to it; a failed page leaves the list as it was.
                    if (page == 1) notifications.clear()
                    notifications.addAll(response.data.notificationList)
                    showNotifications()
                }

                override fun failure(error: APIError) {}
            })
    }

    // Started from the toolbar's "read all" after the activity showed its loader, which the
    // resolver hides.
    fun apiMarkAllNotificationsRead() {
        val workspace = BaseActivity.currentWorkspace() ?: return
        RestClient.getApiInterface().readAllNotifications(workspace.fuguSecretKey, 1, FuguUtils.APP_VERSION,
            hashMapOf<String, Any>("en_user_id" to workspace.enUserId))
            .enqueue(object : ResponseResolver<CommonResponse>(activity, true, true) {
                override fun success(response: CommonResponse) {
                    // Once the server accepts, every local row is marked read without fetching
                    // again.
                    for (notification in notifications) markRead(notification)
                    showNotifications()
                }

                override fun failure(error: APIError) {}
            })
    }

    fun setUpfayeConection() = SocketConnection.addSocketListener(socketListener)

    fun terminateFayeConnection() = SocketConnection.removeSocketListener(socketListener)

    // Marks one notification as read in the list.
    fun publishMessage(notificationId: Int) {
        // An id that is not in the list changes nothing and does not redraw.
        notifications.firstOrNull { it.id == notificationId.toLong() }?.let {
            markRead(it)
            showNotifications()
        }
    }

    private fun markRead(notification: Notification) {
        // An existing read time is kept; only unread rows get the current time, formatted by
        // DateUtils.formatUtc.
        if (notification.readAt == null) notification.readAt = DateUtils.formatUtc(Date())
    }

    private fun showNotifications() {
        // The adapter gets the same list object each time, and the menu call passes whether any
        // row is still unread.
        adapter.items = notifications
        (activity as? MainActivity)?.inflateMenu(notifications.any { it.readAt == null })
    }
}
