/*
 * Renders a channel's messages as text rows or media rows. The holder class is chosen from the
 * message type and from whether the message is one's own, someone else's or a thread message.
 * updateMessageList replaces the rows, indexes them by muid, collects local images, and starts
 * MessageAdapterSetReplyThread with a copy of the list. For attachments, a media row looks for a
 * file on the device through localFile, and if none is found it offers a download into
 * getFileDirectory's folder. Progress broadcasts on PROGRESS_ACTION are received only while the
 * adapter is attached to a RecyclerView.
 */
package com.belrolin.mvp.adapter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.downloader.PRDownloader
import com.belrolin.mvp.R
import com.belrolin.mvp.activity.ChatActivity
import com.belrolin.mvp.constant.FuguAppConstant
import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.model.ImageItem
import com.belrolin.mvp.model.Message
import com.belrolin.mvp.util.CircleProgressView
import com.belrolin.mvp.utils.DateUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The chat's message rows. Attachments are downloaded into the channel's folder for their type;
 * upload and download progress arrives as local broadcasts built by getIntentExtraData.
 */
class MessageAdapter(
    val mContext: Context,
    var channelId: Long?,
    private val userId: Long,
    private val onMessageLongClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * messageList decides row positions. messageMap holds the same messages keyed by muid, in list
     * order. If two messages share a muid, both stay in the list, but the map keeps the later one.
     */
    val messageList = ArrayList<Message>()
    val messageMap = LinkedHashMap<String, Message>()
    /**
     * Entries are only appended by updateMessageList and removed by deleteImageFromImageList, so
     * images found in earlier lists stay after the list is replaced.
     */
    val imageFiles = ArrayList<ImageItem>()
    // The thread parent's muid outside the chat screen; empty in the chat itself.
    var muid = ""
    /**
     * Set in onAttachedToRecyclerView; reading it before the adapter is attached throws.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Formats the parsed send time as device-local hours and minutes, for example 14:05.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    // Local broadcasts arrive on the main thread
    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = MessageAdapterOnReceiveRunnable(intent, this@MessageAdapter).run()
    }

    /**
     * Every holder class inflates the same item_message layout and looks its views up once, at
     * creation. Rows differ only in which views are shown.
     */
    open class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llRoot: LinearLayout = view.findViewById(R.id.llRoot)
        val llBubble: View = view.findViewById(R.id.llBubble)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvReply: View = view.findViewById(R.id.tvReply)
        val tvMessage: TextView = view.findViewById(R.id.tvMessage)
        val tvReactions: TextView = view.findViewById(R.id.tvReactions)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val flMedia: View = view.findViewById(R.id.flMedia)
        val tvFileName: TextView = view.findViewById(R.id.tvFileName)
    }

    open class MediaMessageViewHolder(view: View) : MessageViewHolder(view) {
        val ivImage: ImageView = view.findViewById(R.id.ivImage)
        val circleProgress: CircleProgressView = view.findViewById(R.id.circleProgress)
        val llDownload: View = view.findViewById(R.id.llDownload)
        val ivCrossCancel: View = view.findViewById(R.id.ivCrossCancel)
        val ivFilePlay: View = view.findViewById(R.id.ivFilePlay)
    }

    /**
     * These subclasses add no fields. Each one exists so that every value from getItemViewType
     * maps to its own class. SelfImageMessageViewHolder also gets a different click handler in
     * bindMedia.
     */
    class SelfImageMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class OtherImageMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class SelfFileMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class OtherFileMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class SelfVideoMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class OtherVideoMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class ThreadImageMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class ThreadVideoMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class ThreadFileMessageViewHolder(view: View) : MediaMessageViewHolder(view)

    /**
     * True only when the adapter was built with a ChatActivity as its context.
     */
    fun isChatActivity() = mContext is ChatActivity

    /** Replaces the rows; the list is then saved for the channel off the UI thread. */
    fun updateMessageList(list: ArrayList<Message>) {
        messageList.clear()
        messageList.addAll(list)
        messageMap.clear()
        for (message in messageList) {
            messageMap[message.muid] = message
            // Only image messages whose file is already on the device are recorded. The muid check
            // stops the same message being added twice when it arrives again in a later list.
            val image = if (message.messageType == IMAGE) localFile(message) else null
            if (image != null && imageFiles.none { it.muid == message.muid }) {
                imageFiles.add(ImageItem(image.path, message.muid, "${message.id}", message.sentAtUtc, message))
            }
        }
        notifyDataSetChanged()
        // The background thread gets its own copy, so later changes to messageList do not reach
        // it.
        MessageAdapterSetReplyThread(ArrayList(messageList), this).start()
    }

    /** An image whose local file is gone leaves the image list; its row offers the download again. */
    fun deleteImageFromImageList(muid: String) {
        // filter builds a new list first, so removing items from imageFiles inside forEach does
        // not disturb the loop.
        imageFiles.filter { it.muid == muid }.forEach { item ->
            imageFiles.remove(item)
            val position = messageList.indexOfFirst { it.muid == item.muid }
            if (position != -1) {
                // Clearing filePath makes localFile try the other paths next. The row offers a
                // download again only if none of them is a file and the message has a url.
                messageList[position].filePath = null
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Builds a progress broadcast. Its action matches the filter registered in
     * onAttachedToRecyclerView, and the row position, muid, percentage and status travel as extras
     * under these keys.
     */
    fun getIntentExtraData(position: Int, downloadPercents: Int, uuid: String?, downloadStatus: Int) = Intent(PROGRESS_ACTION)
        .putExtra("position", position).putExtra("muid", uuid).putExtra("progress", downloadPercents)
        .putExtra("statusUpload", downloadStatus)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // This registration is paired with the unregister in onDetachedFromRecyclerView, so
        // progress is delivered only while the list is attached.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(progressReceiver, IntentFilter(PROGRESS_ACTION))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) =
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(progressReceiver)

    override fun getItemCount() = messageList.size

    // 0 text; then image, file, video rows in threes: self, other, thread
    override fun getItemViewType(position: Int): Int {
        val message = messageList[position]
        val kind = listOf(IMAGE, FILE, VIDEO).indexOf(message.messageType)
        // For example, a FILE from another user gives kind 1 and type 1 + 3 + 1 = 5, which is
        // OtherFileMessageViewHolder. A thread VIDEO gives 1 + 6 + 2 = 9. The thread check wins
        // over the self check.
        return if (kind < 0) 0 else 1 + 3 * kind + if (message.isThreadMessage == true) 2 else if (isSelf(message)) 0 else 1
    }

    /**
     * The order of constructors here must match the numbering in getItemViewType: 0 text, 1 to 3
     * image, 4 to 6 file, 7 to 9 video, each as self, other, thread.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        listOf(::MessageViewHolder, ::SelfImageMessageViewHolder, ::OtherImageMessageViewHolder, ::ThreadImageMessageViewHolder,
            ::SelfFileMessageViewHolder, ::OtherFileMessageViewHolder, ::ThreadFileMessageViewHolder,
            ::SelfVideoMessageViewHolder, ::OtherVideoMessageViewHolder, ::ThreadVideoMessageViewHolder)[viewType](
            LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messageList[position]
        val self = isSelf(message)
        // Every class built in onCreateViewHolder extends MessageViewHolder, so this cast holds
        // for every view type.
        holder as MessageViewHolder
        holder.llRoot.gravity = if (self) Gravity.END else Gravity.START
        holder.tvName.visibility = visibleIf(!self)
        holder.tvName.text = message.getfromName()
        holder.tvReply.visibility = visibleIf(message.isThreadMessage == true)
        holder.tvMessage.text = message.message
        holder.tvMessage.visibility = visibleIf(!message.message.isNullOrEmpty())
        // Reactions with no users are hidden. The rest show as the emoji followed by its user
        // count, with two spaces between reactions.
        val reactions = message.reactions.orEmpty().filter { it.users.isNotEmpty() }
        holder.tvReactions.text = reactions.joinToString("  ") { "${it.emoji} ${it.users.size}" }
        holder.tvReactions.visibility = visibleIf(reactions.isNotEmpty())
        holder.tvTime.text = when {
            // Only one's own messages show a send state: "Sending…" while unsent, and "Failed" for
            // status 6 or 115. In every other case the time is shown, and the text is empty if the
            // timestamp does not parse.
            self && message.messageStatus == MESSAGE_UNSENT -> "Sending…"
            self && message.messageStatus in listOf(6, 115) -> "Failed"
            else -> DateUtils.parseUtc(message.sentAtUtc)?.let { timeFormat.format(it) }
        }
        holder.llBubble.setOnLongClickListener {
            // The position is read at the time of the long press, so it stays correct after rows
            // shift.
            onMessageLongClick(holder.adapterPosition)
            true
        }
        // Holders are recycled, so each visibility is set on every bind. Text rows hide the media
        // frame and the file name.
        holder.flMedia.visibility = visibleIf(holder is MediaMessageViewHolder)
        holder.tvFileName.visibility = visibleIf(holder is MediaMessageViewHolder && message.messageType != IMAGE)
        if (holder is MediaMessageViewHolder) bindMedia(holder, message)
    }

    private fun bindMedia(holder: MediaMessageViewHolder, message: Message) {
        val local = localFile(message)
        // In FuguAppConstant both in-progress states are ordinal 1, so either an upload or a
        // download in progress counts.
        val inProgress = message.uploadStatus == FuguAppConstant.UploadStatus.UPLOAD_IN_PROGRESS.uploadStatus ||
                message.downloadStatus == FuguAppConstant.DownloadStatus.DOWNLOAD_IN_PROGRESS.downloadStatus
        val isImage = message.messageType == IMAGE
        holder.ivImage.visibility = visibleIf(isImage)
        // Setting null on rows without a local image clears any bitmap left over from a recycled
        // row.
        holder.ivImage.setImageBitmap(if (isImage && local != null) decodeSampled(local) else null)
        // For example "report.pdf  ·  1.2 MB". A missing part is dropped, and with both missing
        // the text is empty.
        holder.tvFileName.text = listOfNotNull(message.fileName, message.fileSize).joinToString("  ·  ")
        holder.circleProgress.visibility = visibleIf(inProgress)
        holder.circleProgress.progress = message.currentprogress
        // Only videos in progress show the cancel cross.
        holder.ivCrossCancel.visibility = visibleIf(inProgress && message.messageType == VIDEO)
        // The download option appears only when nothing is in progress, no local file exists and
        // there is a url to fetch.
        holder.llDownload.visibility = visibleIf(!inProgress && local == null && !message.url.isNullOrEmpty())
        holder.ivFilePlay.visibility = visibleIf(!inProgress && local != null && !isImage)
        holder.llDownload.setOnClickListener { startDownload(message, holder.adapterPosition) }
        holder.flMedia.setOnClickListener(if (holder is SelfImageMessageViewHolder) {
            val ref = Ref.ObjectRef<String?>()
            ref.element = message.url
            MessageAdapterSelfImageClickListener(this, File(message.filePath ?: message.sentFilePath ?: ""), otherFile(message),
                ref, message, holder)
        } else View.OnClickListener {
            localFile(message)?.let { openFile(it, MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.extension) ?: "*/*") }
        })
    }

    /** Downloads the attachment into the channel's folder; images are stored as name_muid.jpg. */
    fun startDownload(message: Message, position: Int) {
        val url = message.url
        // Without a name, the file takes the url's last path segment without its query, so
        // ".../docs/a.pdf?x=1" gives "a.pdf".
        if (message.fileName.isNullOrEmpty()) message.fileName = url.substringAfterLast('/').substringBefore('?')
        val directory = getFileDirectory(mContext, fileType(message.messageType), channelId)
        // Creates the channel folder and any parents before downloading; the result is not
        // checked.
        directory.mkdirs()
        // Images are saved under the name_muid.jpg name that otherFile builds, so localFile finds
        // the copy afterwards.
        val fileName = if (message.messageType == IMAGE) otherFile(message).name else message.fileName
        message.downloadStatus = FuguAppConstant.DownloadStatus.DOWNLOAD_IN_PROGRESS.downloadStatus
        message.currentprogress = 0
        // The in-progress state and zero progress are set before the download starts, so the row
        // shows the progress circle at 0 straight away.
        notifyItemChanged(position)
        // The id returned by start is kept on the message. The listener gets the message, its
        // folder, the row position and this adapter.
        message.downloadId = PRDownloader.download(url, directory.path, fileName).build()
            .start(MessageAdapterDownloadListener(message, directory.path, position, this, directory.path, fileName))
    }

    fun openFile(file: File, mimeType: String) {
        // The provider authority must match the provider the app declares. runCatching drops any
        // exception from startActivity, such as there being no app for the type, without a
        // message.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(mContext, "com.lpuchat.provider", file), mimeType)
        runCatching { mContext.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)) }
    }

    /** The message's file on this device: its own path, the cached upload, or the downloaded copy. */
    fun localFile(message: Message): File? = listOfNotNull(message.filePath, message.sentFilePath,
        CommonData.getCachedFilePath(message.url, message.uuid),
        if (message.messageType == IMAGE) otherFile(message).path
        else File(getFileDirectory(mContext, fileType(message.messageType), channelId), "${message.fileName}").path)
        .map { File(it) }.firstOrNull { it.isFile }

    /**
     * For example, fileName "photo.png" and muid "abc" give "photo.png_abc.jpg" in the image
     * folder for the channel.
     */
    private fun otherFile(message: Message) =
        File(getFileDirectory(mContext, fileType(message.messageType), channelId), "${message.fileName}_${message.muid}.jpg")

    private fun isSelf(message: Message) = message.userId == userId

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    /**
     * The first decode reads only the image size. The second decodes the pixels at the sample size
     * worked out from it.
     */
    private fun decodeSampled(file: File) = BitmapFactory.Options().run {
        inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, this)
        // Targets a width of about 440 pixels. A 1320-wide image gives 3, which BitmapFactory
        // rounds down to 2. Anything narrower than 880 pixels, or an unreadable file (outWidth
        // -1), gives 1.
        inSampleSize = maxOf(1, outWidth / 440)
        inJustDecodeBounds = false
        BitmapFactory.decodeFile(file.path, this)
    }

    /**
     * getFileDirectory builds filesDir/<type folder>/<channelId>, for example filesDir/Images/42.
     * A null channelId becomes a folder named "null".
     */
    companion object {
        const val PROGRESS_ACTION = "com.belrolin.mvp.MESSAGE_PROGRESS"
        const val TEXT_MESSAGE = 1
        /**
         * Compared with Message.messageType. MESSAGE_UNSENT is compared with
         * Message.messageStatus.
         */
        const val IMAGE = 10
        const val FILE = 11
        const val VIDEO = 12
        const val MESSAGE_SENT = 1
        const val MESSAGE_UNSENT = 4

        /** Opens one's own image: the sent file, else the downloaded copy, else downloads ref's url. */
        fun onSelfImageClick(adapter: MessageAdapter, file: File, otherFile: File, ref: Ref.ObjectRef<*>,
                             message: Message, holder: SelfImageMessageViewHolder, view: View) {
            // file comes from filePath or sentFilePath. When both are null it is File(""), which
            // is not a file, so the downloaded copy is tried next.
            val image = listOf(file, otherFile).firstOrNull { it.isFile }
            if (image != null) {
                adapter.openFile(image, "image/*")
            } else if (ref.element != null) {
                // ref holds the url captured in bindMedia, which is written back to the message
                // before the download starts.
                message.url = ref.element as String
                adapter.startDownload(message, holder.adapterPosition)
            }
        }

        /**
         * Any other type, text included, maps to FILE, whose folder is Documents.
         */
        fun fileType(messageType: Int) = when (messageType) {
            IMAGE -> FuguAppConstant.FileType.IMAGE_FILE
            VIDEO -> FuguAppConstant.FileType.VIDEO_FILE
            else -> FuguAppConstant.FileType.FILE
        }

        /** The app's folder for a file type and channel, as FuguImageUtils.saveFile uses it. */
        @JvmStatic
        fun getFileDirectory(context: Context, fileType: FuguAppConstant.FileType, channelId: Long?) =
            File(File(context.filesDir, fileType.directory), channelId.toString())
    }
}
