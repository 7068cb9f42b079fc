package com.belrolin.mvp.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrolin.mvp.R
import com.belrolin.mvp.adapter.MentionsAdapter
import com.belrolin.mvp.adapter.MessageAdapter
import com.belrolin.mvp.apis.APiUploadFile
import com.belrolin.mvp.apis.ApiJoinGroup
import com.belrolin.mvp.constant.FuguAppConstant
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
import com.belrolin.mvp.util.GeneralFunctions
import com.belrolin.mvp.util.RecyclerItemClickListener
import com.belrolin.mvp.utils.DateUtils
import com.belrolin.mvp.utils.FuguImageUtils
import com.belrolin.mvp.utils.ProgressRequestBody
import okhttp3.MultipartBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * One channel's chat: messages from the chat API and the socket, text sent over the socket and
 * queued until acknowledged, attachments uploaded then published, typing, mentions and reactions.
 */
class ChatActivity : BaseActivity() {

    interface UserSearchApi {
        fun onSuccess(memberList: ArrayList<Member>)
    }

    var messageAdapter: MessageAdapter? = null
    var membersList = ArrayList<Member>()
    var chatType = 0
    lateinit var conversation: FuguConversation
    // A query starting with this is never searched on the server
    val searchPrefix = "@"
    var userCount = 0
    var userPageSize = 0
    var usersAdapter: MentionsAdapter? = null
    var usersAdapterImage: MentionsAdapter? = null
    var isMentionCLicked = false
    lateinit var etMessage: EditText
    var imageText = ""
    // 0 idle, 1 typing sent, 2 stop sent
    var isTyping = 0
    var channelId = -1L
    var userName = ""
    var userId = -1L
    var startTypingTimer: TypingStartTimer? = null
    val messagesMap = LinkedHashMap<String, Message>()
    val diffUtilMessageList = ArrayList<Message>()
    var messagePosition = -1
    var messageList = ArrayList<Message>()
    // Outgoing messages of this channel by muid, until the socket acknowledges them
    val unsentMessageMap = LinkedHashMap<String, Message>()

    private lateinit var rvMessages: RecyclerView
    private lateinit var rvMentions: RecyclerView
    private lateinit var rvMentionsImage: RecyclerView
    private lateinit var tvTyping: TextView
    private lateinit var llJoin: LinearLayout
    private lateinit var llInput: LinearLayout
    private lateinit var llPreview: LinearLayout
    private lateinit var ivPreview: ImageView
    private lateinit var vvPreview: VideoView
    private lateinit var etCaption: EditText
    private lateinit var emojiReceived: EmojiReceived
    private lateinit var geMessageObject: GeMessageObject

    private var stopTypingTimer: TypingStopTimer? = null
    private var mentionQueryTimer: MentionQueryTimer? = null
    private val isApiBeingHit = Ref.BooleanRef()
    private var isFetchingMembers = false
    private val taggedUsers = LinkedHashMap<Int, String>()
    private var previewUri: Uri? = null
    private var previewType = MessageAdapter.IMAGE
    private var selectedReactionMuid: String? = null
    private var workspacesInfoList = ArrayList<WorkspacesInfo>()
    private var currentPosition = 0
    private var enUserId = ""
    private var appSecretKey = ""

    private val socketListener = object : SocketConnection.SocketClientCallback {
        override fun onMessageReceived(messageJson: String) {
            runOnUiThread { onSocketMessage(messageJson) }
        }

        override fun onMessageSent(messageJson: String) {
            runOnUiThread { onSocketMessageSent(messageJson) }
        }

        override fun onTypingStarted(messageJson: String) {
            runOnUiThread { onSocketTyping(messageJson, true) }
        }

        override fun onTypingStopped(messageJson: String) {
            runOnUiThread { onSocketTyping(messageJson, false) }
        }

        override fun onReactionReceived(messageJson: String) {
            runOnUiThread { onSocketReaction(messageJson) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        conversation = try {
            Gson().fromJson(intent.getStringExtra("conversation"), FuguConversation::class.java)
        } catch (e: Exception) {
            null
        } ?: FuguConversation()
        channelId = conversation.channelId ?: -1L
        chatType = conversation.chat_type ?: 0

        val commonResponse = com.belrolin.mvp.data.db.CommonData.getCommonResponse()
        val workspaces = commonResponse?.getData()?.getWorkspacesInfo()
        if (workspaces.isNullOrEmpty()) {
            finish()
            return
        }
        workspacesInfoList = workspaces
        // The workspace the conversation belongs to, else the signed-in one
        val ownWorkspace = workspaces.indexOfFirst { it.userId != null && it.userId == conversation.userId }
        currentPosition = if (ownWorkspace >= 0) ownWorkspace
        else com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition().coerceIn(0, workspaces.size - 1)
        val workspace = workspaces[currentPosition]
        appSecretKey = workspace.fuguSecretKey ?: ""
        enUserId = workspace.enUserId ?: ""
        userId = workspace.userId ?: -1L
        userName = commonResponse.getData().getUserInfo()?.fullName ?: ""

        supportActionBar?.title = conversation.label ?: ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initViews()
        emojiReceived = EmojiReceived(userId, ReactionEmojiUpdater(this))
        geMessageObject = GeMessageObject(ChatMessageLocalDeleter(this))

        unsentMessageMap.putAll(ChatDatabase.getUnsentMessageMapByChannel(channelId))
        val cachedMessages = ChatDatabase.getMessageList(channelId)
        if (cachedMessages.isNotEmpty()) {
            setMessages(cachedMessages)
        }
        SocketConnection.addSocketListener(socketListener)
        apiGetMessages()
        consumeSharedContent()
    }

    private fun initViews() {
        rvMessages = findViewById(R.id.rvMessages)
        rvMentions = findViewById(R.id.rvMentions)
        rvMentionsImage = findViewById(R.id.rvMentionsImage)
        tvTyping = findViewById(R.id.tvTyping)
        llJoin = findViewById(R.id.llJoin)
        llInput = findViewById(R.id.llInput)
        llPreview = findViewById(R.id.llPreview)
        ivPreview = findViewById(R.id.ivPreview)
        vvPreview = findViewById(R.id.vvPreview)
        etCaption = findViewById(R.id.etCaption)
        etMessage = findViewById(R.id.etMessage)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.stackFromEnd = true
        rvMessages.layoutManager = layoutManager
        messageAdapter = MessageAdapter(this, channelId, userId) { position -> showReactionPicker(position) }
        rvMessages.adapter = messageAdapter

        usersAdapter = MentionsAdapter()
        rvMentions.layoutManager = LinearLayoutManager(this)
        rvMentions.adapter = usersAdapter
        rvMentions.addOnItemTouchListener(MentionsItemClickListener(this, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                usersAdapter?.let { onMentionPicked(etMessage, it.getItem(position)) }
            }
        }))
        usersAdapterImage = MentionsAdapter()
        rvMentionsImage.layoutManager = LinearLayoutManager(this)
        rvMentionsImage.adapter = usersAdapterImage
        rvMentionsImage.addOnItemTouchListener(MentionsImageItemClickListener(this, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                usersAdapterImage?.let { onMentionPicked(etCaption, it.getItem(position)) }
            }
        }))

        etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onMessageTyped()
                checkMention(etMessage)
            }
        })
        etCaption.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                imageText = s.toString()
                checkMention(etCaption)
            }
        })
        findViewById<ImageView>(R.id.ivSend).setOnClickListener { sendTextMessage() }
        findViewById<ImageView>(R.id.ivAttach).setOnClickListener { pickFile() }
        findViewById<Button>(R.id.btnJoin).setOnClickListener { joinGroup() }
        findViewById<ImageView>(R.id.ivClosePreview).setOnClickListener { hidePreview() }
        findViewById<ImageView>(R.id.ivSendPreview).setOnClickListener { sendPreview() }
    }

    override fun onResume() {
        super.onResume()
        val adapter = messageAdapter
        if (adapter != null && ::geMessageObject.isInitialized) {
            geMessageObject.removeDeletedImages(adapter.imageFiles)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (chatType != ONE_TO_ONE && ::llInput.isInitialized && llInput.visibility == View.VISIBLE) {
            menu.add(0, MENU_GROUP_INFO, 0, R.string.group_info)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            MENU_GROUP_INFO -> {
                val intent = Intent(this, GroupInformationActivity::class.java)
                intent.putExtra("channel_id", channelId)
                intent.putExtra("conversation", Gson().toJson(conversation, FuguConversation::class.java))
                startActivityForResult(intent, REQUEST_GROUP_INFO)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_GROUP_INFO) {
            // RESULT_OK: the group was left
            if (resultCode == RESULT_OK) {
                finish()
            } else {
                apiGetMessages()
            }
        } else if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK) {
            val uri = data?.data ?: return
            val mimeType = contentResolver.getType(uri) ?: ""
            when {
                mimeType.startsWith("image/") -> showPreview(uri, MessageAdapter.IMAGE)
                mimeType.startsWith("video/") -> showPreview(uri, MessageAdapter.VIDEO)
                else -> sendFile(uri, MessageAdapter.FILE, "")
            }
        }
    }

    override fun onBackPressed() {
        if (::llPreview.isInitialized && llPreview.visibility == View.VISIBLE) {
            hidePreview()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        SocketConnection.removeSocketListener(socketListener)
        startTypingTimer?.cancel()
        stopTypingTimer?.cancel()
        mentionQueryTimer?.cancel()
        if (isTyping == 1 && channelId > -1) {
            isTyping = 2
            SocketConnection.stopTyping(GeneralFunctions().getTypingObject(userName, userId, channelId))
        }
        if (::rvMessages.isInitialized) {
            // Detaching the adapter unregisters its progress receiver
            rvMessages.adapter = null
        }
        super.onDestroy()
    }

    // ---------- messages ----------

    fun apiGetMessages() {
        if (channelId <= -1) {
            return
        }
        val params = CommonParams.Builder()
            .add("en_user_id", enUserId)
            .add("channel_id", channelId)
            .add("page_start", 1)
            .build()
        RestClient.getApiInterface().getMessages(appSecretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<MessageResponse>(this, false, true) {
                override fun success(messageResponse: MessageResponse) {
                    val data = messageResponse.data ?: return
                    data.chatType?.let { chatType = it }
                    userCount = data.userCount ?: 0
                    userPageSize = data.pageSize ?: 0
                    if (!data.label.isNullOrEmpty()) {
                        conversation.label = data.label
                        supportActionBar?.title = data.label
                    }
                    val isMember = data.getIsMember() != false
                    llJoin.visibility = if (isMember) View.GONE else View.VISIBLE
                    llInput.visibility = if (isMember) View.VISIBLE else View.GONE
                    invalidateOptionsMenu()
                    val messages = ArrayList(data.messages)
                    // Messages still waiting for their acknowledgement stay at the end
                    for (unsent in unsentMessageMap.values) {
                        if (messages.none { it.muid == unsent.muid }) {
                            messages.add(unsent)
                        }
                    }
                    setMessages(messages)
                    ChatDatabase.setMessageMap(messagesMap, channelId)
                }

                override fun failure(error: APIError) {
                }
            })
    }

    private fun setMessages(messages: ArrayList<Message>) {
        diffUtilMessageList.clear()
        diffUtilMessageList.addAll(messages)
        messagesMap.clear()
        for (message in messages) {
            messagesMap[message.muid] = message
        }
        refreshMessages(true)
    }

    private fun refreshMessages(scrollToEnd: Boolean) {
        messageList = ArrayList(diffUtilMessageList)
        messageAdapter?.updateMessageList(messageList)
        if (scrollToEnd && messageList.isNotEmpty()) {
            rvMessages.scrollToPosition(messageList.size - 1)
        }
    }

    private fun newMessage(messageType: Int, text: String): Message {
        val muid = UUID.randomUUID().toString()
        val message = Message()
        message.muid = muid
        message.uuid = muid
        message.userId = userId
        message.setfromName(userName)
        message.message = text
        message.messageType = messageType
        message.messageStatus = MessageAdapter.MESSAGE_UNSENT
        message.sentAtUtc = DateUtils.formatUtc(Date())
        message.messageIndex = diffUtilMessageList.size
        message.isThreadMessage = false
        return message
    }

    private fun addOutgoing(message: Message) {
        diffUtilMessageList.add(message)
        messagesMap[message.muid] = message
        unsentMessageMap[message.muid] = message
        ChatDatabase.setUnsentMessageMapByChannel(channelId, unsentMessageMap)
        refreshMessages(true)
    }

    private fun messageJson(message: Message, taggedUserIds: ArrayList<Int>): JSONObject {
        val json = JSONObject()
        json.put("channel_id", channelId)
        json.put("user_id", userId)
        json.put("full_name", userName)
        json.put("message", message.message)
        json.put("message_type", message.messageType)
        json.put("user_type", 1)
        json.put("date_time", message.sentAtUtc)
        json.put("message_index", message.messageIndex)
        json.put("is_typing", 0)
        json.put("message_status", message.messageStatus)
        json.put("muid", message.muid)
        json.put("is_thread_message", false)
        json.put("tagged_users", JSONArray(taggedUserIds))
        return json
    }

    private fun sendTextMessage() {
        val text = etMessage.text.toString().trim()
        if (text.isEmpty() || channelId <= -1) {
            return
        }
        val message = newMessage(MessageAdapter.TEXT_MESSAGE, text)
        val tagged = taggedFor(text)
        addOutgoing(message)
        SocketConnection.sendMessage(messageJson(message, tagged))
        taggedUsers.clear()
        etMessage.setText("")
    }

    fun publishImageOrFileOnFaye(taggedUsers: ArrayList<Int>, text: String, position: Int, response: FuguUploadImageResponse?,
                                 msgType: Int, fileDetails: FuguFileDetails?, dimensions: ArrayList<Int>, muid: String) {
        val message = diffUtilMessageList.getOrNull(position) ?: return
        val json = messageJson(message, taggedUsers)
        json.put("message", text)
        json.put("muid", muid)
        val data = response?.data
        json.put("url", data?.url)
        if (msgType == MessageAdapter.IMAGE) {
            json.put("image_url", data?.url)
            json.put("thumbnail_url", data?.getThumbnailUrl())
            json.put("image_url_100x100", data?.getImage_url_100x100())
        }
        json.put("file_name", fileDetails?.fileName)
        json.put("file_size", fileDetails?.fileSize)
        if (dimensions.size == 2) {
            json.put("image_width", dimensions[0])
            json.put("image_height", dimensions[1])
        }
        SocketConnection.sendMessage(json)
    }

    // ---------- attachments ----------

    private fun pickFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.attach)), REQUEST_PICK_FILE)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No app can pick a file", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showPreview(uri: Uri, type: Int) {
        previewUri = uri
        previewType = type
        etCaption.setText("")
        llPreview.visibility = View.VISIBLE
        if (type == MessageAdapter.IMAGE) {
            vvPreview.visibility = View.GONE
            ivPreview.visibility = View.VISIBLE
            ivPreview.setImageBitmap(decodePreview(uri))
        } else {
            ivPreview.visibility = View.GONE
            vvPreview.visibility = View.VISIBLE
            vvPreview.setOnPreparedListener(VideoWithMessagePreparedListener(vvPreview))
            vvPreview.setVideoURI(uri)
        }
    }

    private fun hidePreview() {
        vvPreview.stopPlayback()
        ivPreview.setImageBitmap(null)
        llPreview.visibility = View.GONE
        previewUri = null
        imageText = ""
        showMentionsList(false)
    }

    private fun sendPreview() {
        val uri = previewUri ?: return
        val caption = etCaption.text.toString().trim()
        val type = previewType
        hidePreview()
        sendFile(uri, type, caption)
    }

    private fun decodePreview(uri: Uri): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (bounds.outWidth / (sample * 2) >= 1080 || bounds.outHeight / (sample * 2) >= 1080) {
                sample *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sample
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Copies the file into the channel's folder, shows it as sending, uploads it and, once
     * uploaded, UploadFileServerCallResolver updates the row and publishes it on the socket.
     */
    private fun sendFile(uri: Uri, messageType: Int, caption: String) {
        if (channelId <= -1) {
            return
        }
        val message = newMessage(messageType, caption)
        val fileDetails = FuguImageUtils(this).saveFile(uri, MessageAdapter.fileType(messageType), channelId, message.muid)
        if (fileDetails == null || fileDetails.filePath == null) {
            Toast.makeText(this, "Unable to read this file", Toast.LENGTH_SHORT).show()
            return
        }
        val file = File(fileDetails.filePath)
        message.fileName = fileDetails.fileName
        message.fileSize = fileDetails.fileSize
        message.filePath = fileDetails.filePath
        message.uploadStatus = FuguAppConstant.UploadStatus.UPLOAD_IN_PROGRESS.uploadStatus
        val tagged = taggedFor(caption)
        taggedUsers.clear()
        addOutgoing(message)
        val position = diffUtilMessageList.size - 1

        val dimensions = ArrayList<Int>()
        if (messageType == MessageAdapter.IMAGE) {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            if (bounds.outWidth > 0) {
                dimensions.add(bounds.outWidth)
                dimensions.add(bounds.outHeight)
            }
        }
        val mimeType = contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.US))
        val fileBody = ProgressRequestBody(file, mimeType, object : ProgressRequestBody.UploadCallbacks {
            override fun onProgressUpdate(percentage: Int) {
                broadcastProgress(position, percentage, message.uuid, FuguAppConstant.UploadStatus.UPLOAD_IN_PROGRESS.uploadStatus)
            }

            override fun onError() {
                broadcastProgress(position, 0, message.uuid, FuguAppConstant.UploadStatus.UPLOAD_FAILED.uploadStatus)
            }

            override fun onFinish() {
                broadcastProgress(position, 100, message.uuid, FuguAppConstant.UploadStatus.UPLOAD_IN_PROGRESS.uploadStatus)
            }
        })
        val filePart = MultipartBody.Part.createFormData("file", fileDetails.fileName, fileBody)
        APiUploadFile().uploadFileServerCall(tagged, caption, message.muid, fileDetails.filePath, position, messageType,
            fileDetails, dimensions, fileBody, filePart, workspacesInfoList, currentPosition,
            object : APiUploadFile.UploadFileCallback {
                override fun onSuccess(fuguUploadImageResponse: FuguUploadImageResponse) {
                    UploadFileServerCallResolver(fileDetails, message.muid, this@ChatActivity, position, tagged, caption,
                        messageType, dimensions).success(fuguUploadImageResponse)
                }

                override fun onFailure(error: APIError) {
                    UploadFileServerCallResolver(fileDetails, message.muid, this@ChatActivity, position, tagged, caption,
                        messageType, dimensions).failure(error)
                }
            })
    }

    private fun broadcastProgress(position: Int, percentage: Int, uuid: String?, status: Int) {
        val adapter = messageAdapter ?: return
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(adapter.getIntentExtraData(position, percentage, uuid, status))
    }

    // What MainActivity stored for a share into this chat: text goes into the box, files are sent.
    private fun consumeSharedContent() {
        val sharedText = CommonData.getSharedText()
        val imagePath = CommonData.getImageUri()
        val videoPath = CommonData.getVideoUri()
        val otherFilePath = CommonData.getOtherFilesUriString()
        val multipleImage = CommonData.getMultipleImage()
        if (!sharedText.isNullOrEmpty()) {
            etMessage.setText(sharedText)
            etMessage.setSelection(etMessage.text.length)
        }
        when {
            multipleImage == "multipleImage" ->
                for (path in CommonData.getMultipleImageList()) {
                    sendFile(Uri.fromFile(File(path)), MessageAdapter.IMAGE, "")
                }
            !imagePath.isNullOrEmpty() -> showPreview(Uri.fromFile(File(imagePath)), MessageAdapter.IMAGE)
            !videoPath.isNullOrEmpty() -> showPreview(Uri.fromFile(File(videoPath)), MessageAdapter.VIDEO)
            !otherFilePath.isNullOrEmpty() -> sendFile(Uri.fromFile(File(otherFilePath)), MessageAdapter.FILE, "")
        }
        CommonData.setSharedText("")
        CommonData.setImageUri("")
        CommonData.setVideoUri("")
        CommonData.setOtherFilesUriString("")
        CommonData.setMultipleImage("")
    }

    // ---------- typing ----------

    fun isMessageInEditMode(): Boolean = false

    private fun onMessageTyped() {
        stopTypingTimer?.cancel()
        if (etMessage.text.isNotEmpty() && startTypingTimer == null && isTyping != 1) {
            isTyping = 0
            startTypingTimer = TypingStartTimer(this)
            startTypingTimer?.start()
        }
        stopTypingTimer = TypingStopTimer(this)
        stopTypingTimer?.start()
    }

    // ---------- mentions ----------

    private fun checkMention(editText: EditText) {
        val text = editText.text.toString()
        val cursor = editText.selectionStart
        val beforeCursor = if (cursor in 0..text.length) text.substring(0, cursor) else text
        val at = beforeCursor.lastIndexOf('@')
        val query = if (at >= 0 && (at == 0 || beforeCursor[at - 1].isWhitespace())) beforeCursor.substring(at + 1) else null
        mentionQueryTimer?.cancel()
        if (query == null || query.any { it.isWhitespace() }) {
            showMentionsList(false)
            return
        }
        mentionQueryTimer = MentionQueryTimer(query, this, isApiBeingHit)
        mentionQueryTimer?.start()
    }

    private fun onMentionPicked(editText: EditText, member: Member) {
        val text = editText.text.toString()
        val cursor = editText.selectionStart.coerceIn(0, text.length)
        val at = text.lastIndexOf('@', cursor - 1)
        val memberId = member.userId ?: return
        if (at < 0) {
            return
        }
        isMentionCLicked = true
        taggedUsers[memberId.toInt()] = member.name
        editText.setText(text.substring(0, at) + "@" + member.name + " " + text.substring(cursor))
        editText.setSelection((at + member.name.length + 2).coerceAtMost(editText.text.length))
        showMentionsList(false)
    }

    // Only mentions still present in the text are tagged
    private fun taggedFor(text: String): ArrayList<Int> =
        ArrayList(taggedUsers.filter { text.contains("@" + it.value) }.keys)

    fun showMentionsList(show: Boolean) {
        val imageMode = llPreview.visibility == View.VISIBLE
        rvMentions.visibility = if (show && !imageMode) View.VISIBLE else View.GONE
        rvMentionsImage.visibility = if (show && imageMode) View.VISIBLE else View.GONE
    }

    /** One-to-one chats: the other member, from the channel's member list. */
    fun apiGetMembers() {
        apiFetchMembers()
    }

    fun apiFetchMembers() {
        if (isFetchingMembers || channelId <= -1) {
            return
        }
        isFetchingMembers = true
        val params = CommonParams.Builder()
            .add("en_user_id", enUserId)
            .add("channel_id", channelId)
            .build()
        RestClient.getApiInterface().getMembers(appSecretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<MembersResponse>() {
                override fun success(membersResponse: MembersResponse) {
                    isFetchingMembers = false
                    membersList = ArrayList(membersResponse.data?.members ?: ArrayList())
                    if (membersList.isNotEmpty() && !isFinishing) {
                        checkMention(if (llPreview.visibility == View.VISIBLE) etCaption else etMessage)
                    }
                }

                override fun failure(error: APIError) {
                    isFetchingMembers = false
                }
            })
    }

    fun apiUserSearch(query: String, userSearchApi: UserSearchApi) {
        val params = CommonParams.Builder()
            .add("en_user_id", enUserId)
            .add("channel_id", channelId)
            .add("search_text", query)
            .build()
        RestClient.getApiInterface().userSearch(appSecretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<MembersResponse>() {
                override fun success(membersResponse: MembersResponse) {
                    userSearchApi.onSuccess(ArrayList(membersResponse.data?.members ?: ArrayList()))
                }

                override fun failure(error: APIError) {
                    // Without the server, the members already loaded are filtered here
                    userSearchApi.onSuccess(ArrayList(membersList.filter {
                        it.name.lowercase(Locale.getDefault()).contains(query)
                    }))
                }
            })
    }

    // ---------- reactions ----------

    private fun showReactionPicker(position: Int) {
        val message = diffUtilMessageList.getOrNull(position) ?: return
        if (message.messageStatus == MessageAdapter.MESSAGE_UNSENT) {
            return
        }
        AlertDialog.Builder(this)
            .setItems(REACTIONS) { _, which ->
                selectedReactionMuid = message.muid
                emojiReceived.onEmojiSelected(REACTIONS[which], position, diffUtilMessageList)
            }
            .show()
    }

    fun publishEmoji(emoji: String) {
        val muid = selectedReactionMuid ?: return
        val json = JSONObject()
        json.put("channel_id", channelId)
        json.put("muid", muid)
        json.put("user_id", userId)
        json.put("full_name", userName)
        json.put("user_reaction_emoji", emoji)
        SocketConnection.sendReaction(json)
    }

    // ---------- join ----------

    private fun joinGroup() {
        ApiJoinGroup().apiJoinGroup(enUserId, channelId, appSecretKey, this, object : ApiJoinGroup.JoinGroupCallback {
            override fun onSuccess(commonResponse: CommonResponse) {
                llJoin.visibility = View.GONE
                llInput.visibility = View.VISIBLE
                invalidateOptionsMenu()
                apiGetMessages()
            }
        })
    }

    // ---------- socket events (delivered on the UI thread) ----------

    private fun isThisChannel(data: JSONObject): Boolean = data.optLong("channel_id", -2L) == channelId

    private fun onSocketMessage(messageJson: String) {
        val data = JSONObject(messageJson)
        if (!isThisChannel(data)) {
            return
        }
        val message = Gson().fromJson(messageJson, Message::class.java)
        if (message.muid == null || messagesMap.containsKey(message.muid)) {
            return
        }
        diffUtilMessageList.add(message)
        messagesMap[message.muid] = message
        refreshMessages(true)
        if (data.optLong("user_id") != userId) {
            tvTyping.visibility = View.GONE
            // Seen while the chat is open
            SocketConnection.sendReadAll(JSONObject().put("channel_id", channelId))
        }
    }

    private fun onSocketMessageSent(messageJson: String) {
        val data = JSONObject(messageJson)
        if (!isThisChannel(data)) {
            return
        }
        val muid = data.optString("muid")
        unsentMessageMap.remove(muid)
        ChatDatabase.setUnsentMessageMapByChannel(channelId, unsentMessageMap)
        val message = messagesMap[muid] ?: return
        message.messageStatus = MessageAdapter.MESSAGE_SENT
        message.isSent = true
        if (data.has("id")) {
            message.id = data.getLong("id")
        }
        if (data.optString("date_time").isNotEmpty()) {
            message.sentAtUtc = data.getString("date_time")
        }
        refreshMessages(false)
    }

    private fun onSocketTyping(messageJson: String, started: Boolean) {
        val data = JSONObject(messageJson)
        if (!isThisChannel(data) || data.optLong("user_id") == userId) {
            return
        }
        tvTyping.text = data.optString("full_name") + " is typing…"
        tvTyping.visibility = if (started) View.VISIBLE else View.GONE
    }

    private fun onSocketReaction(messageJson: String) {
        val data = JSONObject(messageJson)
        if (!isThisChannel(data)) {
            return
        }
        val reactions: ArrayList<Reaction> = Gson().fromJson(data.optJSONArray("reactions")?.toString() ?: "[]",
            object : TypeToken<ArrayList<Reaction>>() {}.type)
        emojiReceived.onEmojiReceived(data.optString("muid"), data.optString("user_reaction_emoji"), reactions, diffUtilMessageList)
    }

    companion object {
        private const val ONE_TO_ONE = 7
        private const val REQUEST_GROUP_INFO = 100
        private const val REQUEST_PICK_FILE = 101
        private const val MENU_GROUP_INFO = 1
        private val REACTIONS = arrayOf("👍", "❤️", "😂", "😮", "😢", "🙏")
    }
}
