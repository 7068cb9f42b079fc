/*
 * Runs one chat channel's screen: messages are shown from the local store first, then replaced by
 * the server's list, and socket events for this channel are applied on the UI thread. Outgoing
 * text and files are appended at once as unsent and kept per channel in ChatDatabase until the
 * socket's send acknowledgement removes them, and they are re-appended after each server refresh.
 * diffUtilMessageList is the ordered list, messagesMap indexes it by muid for duplicate checks,
 * and messageList is the copy handed to the adapter. Typing, @-mentions, uploads and reactions run
 * through timer and helper classes that call back into this activity's public members.
 */
package com.belrolin.mvp.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.widget.doAfterTextChanged
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrolin.mvp.R
import com.belrolin.mvp.adapter.MentionsAdapter
import com.belrolin.mvp.adapter.MessageAdapter
import com.belrolin.mvp.apis.ApiUploadFile
import com.belrolin.mvp.apis.ApiJoinGroup
import com.belrolin.mvp.constant.FuguAppConstant.UploadStatus
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo
import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.model.FuguFileDetails
import com.belrolin.mvp.model.FuguUploadImageResponse
import com.belrolin.mvp.model.Member
import com.belrolin.mvp.model.MembersResponse
import com.belrolin.mvp.model.Message
import com.belrolin.mvp.model.MessageResponse
import com.belrolin.mvp.model.Reaction
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.CommonParams
import com.belrolin.mvp.retrofit.CommonResponse
import com.belrolin.mvp.retrofit.ResponseResolver
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.socket.SocketConnection
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.util.EmojiReceived
import com.belrolin.mvp.util.GeMessageObject
import com.belrolin.mvp.util.RecyclerItemClickListener
import com.belrolin.mvp.utils.DateUtils
import com.belrolin.mvp.utils.FuguImageUtils
import com.belrolin.mvp.utils.FuguUtils
import com.belrolin.mvp.utils.ProgressRequestBody
import okhttp3.MultipartBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * The reaction picker's choices; the index picked in the dialog selects the emoji handed on.
 */
private val REACTIONS = arrayOf("👍", "❤️", "😂", "😮", "😢", "🙏")

class ChatActivity : BaseActivity() {

    // Callback through which apiUserSearch hands back the members the server found, or an empty
    // list when the reply has none.
    interface UserSearchApi {
        fun onSuccess(memberList: ArrayList<Member>)
    }

    var messageAdapter: MessageAdapter? = null
    var membersList = ArrayList<Member>()
    var chatType = 0
    lateinit var conversation: FuguConversation
    // A query starting with this is never searched on the server
    val searchPrefix = "@"
    // Both come from the messages response and fall back to 0 when the server omits them.
    var userCount = 0
    var userPageSize = 0
    var usersAdapter: MentionsAdapter? = null
    var usersAdapterImage: MentionsAdapter? = null
    var isMentionClicked = false
    // View properties are looked up lazily on first access, which must come after setContentView
    // in onCreate.
    val etMessage: EditText by view(R.id.etMessage)
    // Caption text of the media preview, kept in step with etCaption and cleared when the preview
    // closes.
    var imageText = ""
    // 0 idle, 1 typing sent, 2 stop sent
    var isTyping = 0
    // Stays -1 when the conversation carries no channel id.
    var channelId = -1L
    var userName = ""
    var userId = -1L
    // Set when a start-typing timer is launched; while it is non-null, text changes launch no new
    // one.
    var startTypingTimer: TypingStartTimer? = null
    // The same messages as diffUtilMessageList keyed by muid; an incoming socket message whose
    // muid is already present is ignored.
    val messagesMap = LinkedHashMap<String, Message>()
    // The ordered list the screen is built from; positions handed to the upload, progress and
    // reaction code are indexes into it.
    val diffUtilMessageList = ArrayList<Message>()
    var messagePosition = -1
    // Replaced by a fresh copy of diffUtilMessageList on each refresh, so the adapter never holds
    // the list that is being changed.
    var messageList = ArrayList<Message>()
    // Outgoing messages of this channel by muid, until the socket acknowledges them
    val unsentMessageMap = LinkedHashMap<String, Message>()

    private val rvMessages: RecyclerView by view(R.id.rvMessages)
    private val rvMentions: RecyclerView by view(R.id.rvMentions)
    private val rvMentionsImage: RecyclerView by view(R.id.rvMentionsImage)
    private val tvTyping: TextView by view(R.id.tvTyping)
    private val llJoin: View by view(R.id.llJoin)
    private val llInput: View by view(R.id.llInput)
    private val llPreview: View by view(R.id.llPreview)
    private val ivPreview: ImageView by view(R.id.ivPreview)
    private val vvPreview: VideoView by view(R.id.vvPreview)
    private val etCaption: EditText by view(R.id.etCaption)
    // Created on first use, after onCreate has set userId.
    private val emojiReceived by lazy { EmojiReceived(userId, ReactionEmojiUpdater(this)) }
    private lateinit var workspace: WorkspacesInfo
    private var stopTypingTimer: TypingStopTimer? = null
    private var mentionQueryTimer: MentionQueryTimer? = null
    // One mutable flag box passed to every MentionQueryTimer, so all of them read and change the
    // same flag.
    private val isApiBeingHit = Ref.BooleanRef()
    // Members picked from a mention list, user id to name, until the next send consumes them
    // through taggedFor.
    private val taggedUsers = LinkedHashMap<Int, String>()
    // The media waiting in the preview and its message type, sent when the preview's send button
    // is pressed.
    private var previewUri: Uri? = null
    private var previewType = 0
    // Muid of the message last chosen in the reaction picker; publishEmoji sends the reaction for
    // it.
    private var selectedReactionMuid: String? = null

    // Wraps findViewById in lazy so the lookup runs only on the property's first access.
    private fun <T : View> view(id: Int) = lazy { findViewById<T>(id) }

    // Socket events arrive on the socket's thread; this channel's are applied on the UI thread
    private fun onChannelEvent(json: String, apply: (JSONObject) -> Unit) = runOnUiThread {
        // Events for other channels are dropped; a missing channel_id reads as 0.
        val data = JSONObject(json)
        if (data.optLong("channel_id") == channelId) apply(data)
    }

    // Shows or hides the typing line for other users; events carrying the user's own id are
    // ignored.
    private fun onTyping(json: String, visibility: Int) = onChannelEvent(json) {
        if (it.optLong("user_id") != userId) {
            tvTyping.text = it.optString("full_name") + " is typing…"
            tvTyping.visibility = visibility
        }
    }

    private val socketListener = object : SocketConnection.SocketClientCallback {
        override fun onMessageReceived(messageJson: String) = onChannelEvent(messageJson) {
            val message = Gson().fromJson(messageJson, Message::class.java)
            // A muid already in messagesMap means the message is on screen, so it is neither
            // appended again nor marked read again.
            if (!messagesMap.containsKey(message.muid)) {
                append(message)
                // Seen while the chat is open
                SocketConnection.sendReadAll(JSONObject().put("channel_id", channelId))
            }
        }

        override fun onMessageSent(messageJson: String) = onChannelEvent(messageJson) {
            // On acknowledgement the message leaves the unsent map and the stored copy is
            // overwritten, so it is no longer re-appended after a refresh or restart.
            val muid = it.optString("muid")
            unsentMessageMap.remove(muid)
            ChatDatabase.setUnsentMessageMapByChannel(channelId, unsentMessageMap)
            // If the message is on screen it turns to sent and takes the server's id.
            messagesMap[muid]?.run {
                setMessageStatus(MessageAdapter.MESSAGE_SENT)
                setId(it.optLong("id"))
                refreshMessages()
            }
        }

        override fun onTypingStarted(messageJson: String) = onTyping(messageJson, View.VISIBLE)

        override fun onTypingStopped(messageJson: String) = onTyping(messageJson, View.GONE)

        override fun onReactionReceived(messageJson: String) = onChannelEvent(messageJson) {
            // A missing reactions array is read as an empty list.
            emojiReceived.onEmojiReceived(it.optString("muid"), it.optString("user_reaction_emoji"),
                Gson().fromJson(it.optJSONArray("reactions")?.toString() ?: "[]", object : TypeToken<ArrayList<Reaction>>() {}.type),
                diffUtilMessageList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Gson returns null for a missing extra, so an empty conversation is used and channelId
        // becomes -1 and chatType 0.
        conversation = Gson().fromJson(intent.getStringExtra("conversation"), FuguConversation::class.java) ?: FuguConversation()
        channelId = conversation.channelId ?: -1L
        chatType = conversation.chat_type ?: 0
        workspace = workspaceOf(conversation.userId)
        userId = workspace.userId ?: -1L
        userName = com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.getUserInfo()?.fullName ?: ""
        supportActionBar?.title = conversation.label
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // stackFromEnd keeps the list anchored at the bottom, where the newest messages are.
        rvMessages.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        // The adapter reports a message position, which opens the reaction picker for that
        // message.
        messageAdapter = MessageAdapter(this, channelId, userId) { showReactionPicker(it) }
        rvMessages.adapter = messageAdapter
        // Two mention lists: one under the message box and one under the preview caption; a pick
        // is inserted into the field its list belongs to.
        usersAdapter = mentions(rvMentions, etMessage, ::MentionsItemClickListener)
        usersAdapterImage = mentions(rvMentionsImage, etCaption, ::MentionsImageItemClickListener)
        etMessage.doAfterTextChanged {
            // Each change restarts the stop timer, so the stop is due only after a pause; a start
            // timer is launched only for non-empty text when none is pending and state is not 1,
            // so typing "hi" launches one start timer while every key pushes the stop timer back.
            stopTypingTimer?.cancel()
            if (etMessage.text.isNotEmpty() && startTypingTimer == null && isTyping != 1) {
                isTyping = 0
                startTypingTimer = TypingStartTimer(this).apply { start() }
            }
            stopTypingTimer = TypingStopTimer(this).apply { start() }
            checkMention(etMessage)
        }
        etCaption.doAfterTextChanged {
            imageText = it.toString()
            checkMention(etCaption)
        }
        findViewById<View>(R.id.ivSend).setOnClickListener { sendTextMessage() }
        findViewById<View>(R.id.ivAttach).setOnClickListener {
            // Any MIME type may be picked; request code 101 differs from group info's 100, and
            // onActivityResult treats every other code as a pick.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 101)
        }
        findViewById<View>(R.id.btnJoin).setOnClickListener {
            // A successful join reloads messages, and that reload shows the input bar when the
            // server reports membership.
            ApiJoinGroup().apiJoinGroup(workspace.enUserId, channelId, workspace.fuguSecretKey, this, object : ApiJoinGroup.JoinGroupCallback {
                override fun onSuccess(commonResponse: CommonResponse) = apiGetMessages()
            })
        }
        findViewById<View>(R.id.ivClosePreview).setOnClickListener { hidePreview() }
        findViewById<View>(R.id.ivSendPreview).setOnClickListener {
            hidePreview()
            // hidePreview clears imageText but not etCaption, so the caption is still read here
            // after the preview closes.
            sendFile(previewUri!!, previewType, etCaption.text.toString().trim())
        }

        // Unsent messages are loaded first so the stored list and later server replies can carry
        // them; the stored list is shown before the listener is added and the server fetch
        // replaces it.
        unsentMessageMap.putAll(ChatDatabase.getUnsentMessageMapByChannel(channelId))
        setMessages(ChatDatabase.getMessageList(channelId))
        SocketConnection.addSocketListener(socketListener)
        apiGetMessages()
        // Runs last, after the adapter, views and unsent map are ready, because sending a shared
        // file appends to them.
        consumeSharedContent()
    }

    // Builds a mention list; click is a constructor of one of two item click listeners, given this
    // activity and the pick handler bound to editText.
    private fun mentions(rv: RecyclerView, editText: EditText,
                         click: (ChatActivity, RecyclerItemClickListener.OnItemClickListener?) -> RecyclerItemClickListener) =
        MentionsAdapter().also { adapter ->
            rv.layoutManager = LinearLayoutManager(this)
            rv.adapter = adapter
            rv.addOnItemTouchListener(click(this, RecyclerItemClickListener.OnItemClickListener { _, position ->
                onMentionPicked(editText, adapter.getItem(position))
            }))
        }

    override fun onResume() {
        super.onResume()
        // On each return to the screen the adapter's image files are checked through
        // ChatMessageLocalDeleter for images deleted from storage.
        GeMessageObject(ChatMessageLocalDeleter(this)).removeDeletedImages(messageAdapter!!.imageFiles)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Groups (not one-to-one chats, type 7) the user belongs to
        if (chatType != 7 && llInput.visibility == View.VISIBLE) menu.add(0, 1, 0, R.string.group_info)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Item 1 is group info; any other item, including the up button, closes the screen.
        if (item.itemId == 1) {
            startActivityForResult(Intent(this, GroupInformationActivity::class.java).putExtra("channel_id", channelId)
                .putExtra("conversation", Gson().toJson(conversation)), 100)
        } else {
            finish()
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            // RESULT_OK: the group was left
            if (resultCode == RESULT_OK) finish() else apiGetMessages()
        } else if (resultCode == RESULT_OK) {
            val uri = data?.data ?: return
            // The MIME type's major part picks the flow, e.g. "video/mp4" gives "video": images
            // and videos go to the preview for a caption, everything else, including an unknown
            // type, is sent at once without one.
            when (contentResolver.getType(uri)?.substringBefore('/')) {
                "image" -> showPreview(uri, MessageAdapter.IMAGE)
                "video" -> showPreview(uri, MessageAdapter.VIDEO)
                else -> sendFile(uri, MessageAdapter.FILE, "")
            }
        }
    }

    override fun onDestroy() {
        // Removing the listener stops socket events from reaching a destroyed screen.
        SocketConnection.removeSocketListener(socketListener)
        // Detaching the adapter unregisters its progress receiver
        rvMessages.adapter = null
        super.onDestroy()
    }

    // Every request is made for this workspace's user and this channel.
    private fun params() = CommonParams.Builder().add("en_user_id", workspace.enUserId).add("channel_id", channelId)

    fun apiGetMessages() {
        // Only the first page is requested.
        RestClient.getApiInterface().getMessages(workspace.fuguSecretKey, 1, FuguUtils.APP_VERSION, params().add("page_start", 1).build().map)
            .enqueue(object : ResponseResolver<MessageResponse>(this, false, true) {
                override fun success(messageResponse: MessageResponse) {
                    val data = messageResponse.data ?: return
                    chatType = data.chatType ?: chatType
                    userCount = data.userCount ?: 0
                    userPageSize = data.pageSize ?: 0
                    data.label?.let {
                        conversation.setLabel(it)
                        supportActionBar?.title = it
                    }
                    // Membership counts as true unless the server says false, so a missing flag
                    // keeps the input bar.
                    val isMember = data.getIsMember() != false
                    llJoin.visibility = if (isMember) View.GONE else View.VISIBLE
                    llInput.visibility = if (isMember) View.VISIBLE else View.GONE
                    // The menu is rebuilt because the group info item depends on chat type and on
                    // the input bar's visibility.
                    invalidateOptionsMenu()
                    // Messages still waiting for their acknowledgement stay at the end
                    val messages = ArrayList(data.messages)
                    // Example: server returns m1, m2 and unsent holds m2, m3; only m3 is appended,
                    // so m2 is not shown twice.
                    messages.addAll(unsentMessageMap.values.filter { unsent -> messages.none { it.muid == unsent.muid } })
                    setMessages(messages)
                }

                override fun failure(error: APIError) {}
            })
    }

    // Replaces the whole list and rebuilds the muid index; with duplicate muids the map keeps the
    // last one while both stay in the list.
    private fun setMessages(messages: List<Message>) {
        diffUtilMessageList.clear()
        diffUtilMessageList.addAll(messages)
        messagesMap.clear()
        messages.forEach { messagesMap[it.muid] = it }
        refreshMessages()
    }

    private fun refreshMessages() {
        messageList = ArrayList(diffUtilMessageList)
        messageAdapter?.updateMessageList(messageList)
        // Jumps to the last message after every change.
        rvMessages.scrollToPosition(messageList.size - 1)
    }

    // Built from JSON as the server sends it (the uuid falls back to the muid)
    private fun newMessage(type: Int, text: String, json: JSONObject = JSONObject()): Message = Gson().fromJson(json
        .put("muid", json.optString("muid", UUID.randomUUID().toString())).put("user_id", userId).put("full_name", userName)
        .put("message", text).put("message_type", type).put("message_status", MessageAdapter.MESSAGE_UNSENT)
        .put("message_index", diffUtilMessageList.size).put("date_time", DateUtils.formatUtc(Date())).toString(), Message::class.java)

    // Stored before it is shown, so the message survives a restart until the socket acknowledges
    // it.
    private fun addOutgoing(message: Message) {
        unsentMessageMap[message.muid] = message
        ChatDatabase.setUnsentMessageMapByChannel(channelId, unsentMessageMap)
        append(message)
    }

    private fun append(message: Message) {
        diffUtilMessageList.add(message)
        messagesMap[message.muid] = message
        refreshMessages()
    }

    // Socket payload shared by text and file messages; publishImageOrFileOnFaye adds the uploaded
    // file's fields to it.
    private fun messageJson(message: Message, tagged: ArrayList<Int>) = JSONObject().put("channel_id", channelId)
        .put("message", message.message).put("message_type", message.messageType).put("muid", message.muid)
        .put("tagged_users", JSONArray(tagged))

    private fun sendTextMessage() {
        val text = etMessage.text.toString().trim()
        // Whitespace-only input trims to empty and is ignored.
        if (text.isEmpty()) return
        val message = newMessage(MessageAdapter.TEXT_MESSAGE, text)
        addOutgoing(message)
        // taggedFor is given the sent text and clears the picked mentions.
        SocketConnection.sendMessage(messageJson(message, taggedFor(text)))
        // Clearing the box fires the text watcher, which restarts the stop-typing timer.
        etMessage.setText("")
    }

    // Sends an uploaded file's message; the message at position in diffUtilMessageList supplies
    // channel, text, type and muid, and the upload response supplies the urls.
    fun publishImageOrFileOnFaye(taggedUsers: ArrayList<Int>, text: String, position: Int, response: FuguUploadImageResponse?,
                                 msgType: Int, fileDetails: FuguFileDetails?, dimensions: ArrayList<Int>, muid: String) {
        val data = response?.data
        val json = messageJson(diffUtilMessageList[position], taggedUsers).put("url", data?.url)
            .put("thumbnail_url", data?.getThumbnailUrl()).put("image_url_100x100", data?.getImage_url_100x100())
            .put("file_name", fileDetails?.fileName).put("file_size", fileDetails?.fileSize)
        // Images also carry the uploaded url as image_url.
        if (msgType == MessageAdapter.IMAGE) json.put("image_url", data?.url)
        SocketConnection.sendMessage(json)
    }

    private fun showPreview(uri: Uri, type: Int) {
        previewUri = uri
        previewType = type
        etCaption.setText("")
        llPreview.visibility = View.VISIBLE
        val image = type == MessageAdapter.IMAGE
        ivPreview.visibility = if (image) View.VISIBLE else View.GONE
        vvPreview.visibility = if (image) View.GONE else View.VISIBLE
        if (image) {
            // The image is decoded from the content stream; a null stream leaves the preview
            // empty.
            ivPreview.setImageBitmap(contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) })
        } else {
            vvPreview.setOnPreparedListener(VideoWithMessagePreparedListener(vvPreview))
            vvPreview.setVideoURI(uri)
        }
    }

    private fun hidePreview() {
        vvPreview.stopPlayback()
        llPreview.visibility = View.GONE
        imageText = ""
        // llPreview is already gone here, so this hides both mention lists.
        showMentionsList(false)
    }

    // Copied into the channel's folder and shown as sending; once uploaded, UploadFileServerCallResolver publishes it
    private fun sendFile(uri: Uri, type: Int, caption: String) {
        // The muid is made first because the saved copy and the message share it.
        val muid = UUID.randomUUID().toString()
        // If the copy cannot be saved, nothing is shown or sent.
        val fileDetails = FuguImageUtils(this).saveFile(uri, MessageAdapter.fileType(type), channelId, muid) ?: return
        val message = newMessage(type, caption, JSONObject().put("muid", muid).put("file_name", fileDetails.fileName)
            .put("file_size", fileDetails.fileSize).put("filePath", fileDetails.filePath)
            .put("uploadStatus", UploadStatus.UPLOAD_IN_PROGRESS.uploadStatus))
        // Mentions are taken now, clearing the picks, before the message is appended and uploaded.
        val tagged = taggedFor(caption)
        addOutgoing(message)
        // The new message was just appended, so its index is size - 1.
        val position = diffUtilMessageList.size - 1
        val dimensions = ArrayList<Int>()
        val resolver = UploadFileServerCallResolver(fileDetails, message.muid, this, position, tagged, caption, type, dimensions)
        // Each progress step is a local broadcast the adapter builds for this position and uuid;
        // onFinish reports 100 but keeps the in-progress status, and completion comes through the
        // resolver.
        fun progress(percent: Int, status: UploadStatus) {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(messageAdapter!!.getIntentExtraData(position, percent, message.uuid, status.uploadStatus))
        }
        val fileBody = ProgressRequestBody(File(fileDetails.filePath), contentResolver.getType(uri), object : ProgressRequestBody.UploadCallbacks {
            override fun onProgressUpdate(percentage: Int) = progress(percentage, UploadStatus.UPLOAD_IN_PROGRESS)
            override fun onError() = progress(0, UploadStatus.UPLOAD_FAILED)
            override fun onFinish() = progress(100, UploadStatus.UPLOAD_IN_PROGRESS)
        })
        ApiUploadFile().uploadFileServerCall(tagged, caption, message.muid, fileDetails.filePath, position, type, fileDetails,
            dimensions, fileBody, MultipartBody.Part.createFormData("file", fileDetails.fileName, fileBody), arrayListOf(workspace), 0,
            object : ApiUploadFile.UploadFileCallback {
                override fun onSuccess(fuguUploadImageResponse: FuguUploadImageResponse) = resolver.success(fuguUploadImageResponse)
                override fun onFailure(error: APIError) = resolver.failure(error)
            })
    }

    // What MainActivity stored for a share into this chat: text goes into the box, files are sent
    private fun consumeSharedContent() {
        // Shared text is appended to whatever is already in the box.
        CommonData.getSharedText()?.let { etMessage.append(it) }
        val image = CommonData.getImageUri()
        val video = CommonData.getVideoUri()
        val other = CommonData.getOtherFilesUriString()
        // One kind is handled per share, in this order: multiple images, a single image, a video,
        // another file; each image of a multiple share is sent without preview or caption.
        when {
            CommonData.getMultipleImage() == "multipleImage" ->
                CommonData.getMultipleImageList().forEach { sendFile(Uri.fromFile(File(it)), MessageAdapter.IMAGE, "") }
            !image.isNullOrEmpty() -> showPreview(Uri.fromFile(File(image)), MessageAdapter.IMAGE)
            !video.isNullOrEmpty() -> showPreview(Uri.fromFile(File(video)), MessageAdapter.VIDEO)
            !other.isNullOrEmpty() -> sendFile(Uri.fromFile(File(other)), MessageAdapter.FILE, "")
        }
        // All share fields are reset afterwards, so reopening a chat does not repeat the share.
        CommonData.setSharedText("")
        CommonData.setImageUri("")
        CommonData.setVideoUri("")
        CommonData.setOtherFilesUriString("")
        CommonData.setMultipleImage("")
    }

    // Always reports that no message is being edited.
    fun isMessageInEditMode() = false

    // A query is the text between the last '@' before the cursor and the cursor, where that '@'
    // starts the text or follows whitespace and the query has no whitespace: "hi @jo" queries
    // "jo", while "mail@x" and "@jo n" hide the list; the pending timer is cancelled first so only
    // the latest query runs.
    private fun checkMention(editText: EditText) {
        // A negative selection counts as 0, giving empty text before the cursor.
        val before = editText.text.substring(0, editText.selectionStart.coerceAtLeast(0))
        val at = before.lastIndexOf('@')
        val query = before.substring(at + 1)
        mentionQueryTimer?.cancel()
        if (at < 0 || (at > 0 && !before[at - 1].isWhitespace()) || query.any { it.isWhitespace() }) {
            showMentionsList(false)
        } else {
            mentionQueryTimer = MentionQueryTimer(query, this, isApiBeingHit).apply { start() }
        }
    }

    // Replaces the text from the '@' before the cursor up to the cursor with "@name " and places
    // the cursor after the space: "hi @jo" with member John gives "hi @John " and cursor 3 + 4 + 2
    // = 9.
    private fun onMentionPicked(editText: EditText, member: Member) {
        val text = editText.text.toString()
        val cursor = editText.selectionStart.coerceIn(0, text.length)
        // With the cursor at 0 the search starts at -1, finds nothing and the pick is ignored.
        val at = text.lastIndexOf('@', cursor - 1)
        if (at < 0) return
        isMentionClicked = true
        // Keyed by user id, so picking the same member twice keeps one entry.
        taggedUsers[member.userId.toInt()] = member.name
        editText.setText(text.substring(0, at) + "@" + member.name + " " + text.substring(cursor))
        editText.setSelection(at + member.name.length + 2)
        showMentionsList(false)
    }

    // Only mentions still present in the text are tagged
    private fun taggedFor(text: String) =
        ArrayList(taggedUsers.filter { text.contains("@" + it.value) }.keys).also { taggedUsers.clear() }

    fun showMentionsList(show: Boolean) {
        // While the preview is open, mentions show under the caption instead of the message box.
        val imageMode = llPreview.visibility == View.VISIBLE
        rvMentions.visibility = if (show && !imageMode) View.VISIBLE else View.GONE
        rvMentionsImage.visibility = if (show && imageMode) View.VISIBLE else View.GONE
    }

    fun apiGetMembers() = apiFetchMembers()

    // Stores the channel's members; a reply without a member list leaves membersList unchanged.
    fun apiFetchMembers() {
        RestClient.getApiInterface().getMembers(workspace.fuguSecretKey, 1, FuguUtils.APP_VERSION, params().build().map)
            .enqueue(object : ResponseResolver<MembersResponse>() {
                override fun success(membersResponse: MembersResponse) {
                    membersList = ArrayList(membersResponse.data?.members ?: return)
                    // The mention typed while the members loaded is looked up again
                    if (membersList.isNotEmpty()) checkMention(if (llPreview.visibility == View.VISIBLE) etCaption else etMessage)
                }

                override fun failure(error: APIError) {}
            })
    }

    // Server-side member search for a mention query; failures call nothing back.
    fun apiUserSearch(query: String, userSearchApi: UserSearchApi) {
        RestClient.getApiInterface().userSearch(workspace.fuguSecretKey, 1, FuguUtils.APP_VERSION, params().add("search_text", query).build().map)
            .enqueue(object : ResponseResolver<MembersResponse>() {
                override fun success(membersResponse: MembersResponse) {
                    userSearchApi.onSuccess(ArrayList(membersResponse.data?.members ?: ArrayList()))
                }

                override fun failure(error: APIError) {}
            })
    }

    private fun showReactionPicker(position: Int) {
        AlertDialog.Builder(this).setItems(REACTIONS) { _, which ->
            selectedReactionMuid = diffUtilMessageList[position].muid
            emojiReceived.onEmojiSelected(REACTIONS[which], position, diffUtilMessageList)
        }.show()
    }

    // Sends the chosen emoji for the message last picked in the reaction picker.
    fun publishEmoji(emoji: String) {
        SocketConnection.sendReaction(JSONObject().put("channel_id", channelId).put("muid", selectedReactionMuid)
            .put("user_reaction_emoji", emoji))
    }
}
