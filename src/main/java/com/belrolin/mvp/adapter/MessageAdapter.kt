package com.belrolin.mvp.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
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

    val messageList = ArrayList<Message>()
    val messageMap = LinkedHashMap<String, Message>()
    val imageFiles = ArrayList<ImageItem>()
    // The thread parent's muid outside the chat screen; empty in the chat itself.
    var muid = ""
    lateinit var recyclerView: RecyclerView

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val runnable = MessageAdapterOnReceiveRunnable(intent, this@MessageAdapter)
            if (mContext is Activity) {
                mContext.runOnUiThread(runnable)
            } else {
                Handler(Looper.getMainLooper()).post(runnable)
            }
        }
    }

    open class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llRoot: LinearLayout = view.findViewById(R.id.llRoot)
        val llBubble: LinearLayout = view.findViewById(R.id.llBubble)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvReply: TextView = view.findViewById(R.id.tvReply)
        val tvMessage: TextView = view.findViewById(R.id.tvMessage)
        val tvReactions: TextView = view.findViewById(R.id.tvReactions)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val flMedia: FrameLayout = view.findViewById(R.id.flMedia)
        val tvFileName: TextView = view.findViewById(R.id.tvFileName)
    }

    open class MediaMessageViewHolder(view: View) : MessageViewHolder(view) {
        val ivImage: ImageView = view.findViewById(R.id.ivImage)
        val circleProgress: CircleProgressView = view.findViewById(R.id.circleProgress)
        val llDownload: LinearLayout = view.findViewById(R.id.llDownload)
        val ivCrossCancel: ImageView = view.findViewById(R.id.ivCrossCancel)
        val ivFilePlay: ImageView = view.findViewById(R.id.ivFilePlay)
    }

    class TextMessageViewHolder(view: View) : MessageViewHolder(view)
    class SelfImageMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class OtherImageMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class SelfFileMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class OtherFileMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class SelfVideoMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class OtherVideoMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class ThreadImageMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class ThreadVideoMessageViewHolder(view: View) : MediaMessageViewHolder(view)
    class ThreadFileMessageViewHolder(view: View) : MediaMessageViewHolder(view)

    fun isChatActivity(): Boolean = mContext is ChatActivity

    /** Replaces the rows; the list is then saved for the channel off the UI thread. */
    fun updateMessageList(list: ArrayList<Message>) {
        messageList.clear()
        messageList.addAll(list)
        messageMap.clear()
        for (message in messageList) {
            messageMap[message.muid] = message
            if (message.messageType == IMAGE) {
                val image = localFile(message)
                if (image != null && imageFiles.none { it.muid == message.muid }) {
                    imageFiles.add(ImageItem(image.absolutePath, message.muid, "${message.id}", message.sentAtUtc, message))
                }
            }
        }
        notifyDataSetChanged()
        MessageAdapterSetReplyThread(ArrayList(messageList), this).start()
    }

    /** An image whose local file is gone leaves the image list; its row offers the download again. */
    fun deleteImageFromImageList(id: String) {
        val iterator = imageFiles.iterator()
        while (iterator.hasNext()) {
            val imageItem = iterator.next()
            if (imageItem.id == id) {
                iterator.remove()
                val position = messageList.indexOfFirst { it.muid == imageItem.muid }
                if (position != -1) {
                    messageList[position].filePath = null
                    notifyItemChanged(position)
                }
            }
        }
    }

    fun getIntentExtraData(position: Int, downloadPercents: Int, uuid: String?, downloadStatus: Int): Intent {
        val intent = Intent(PROGRESS_ACTION)
        intent.putExtra("position", position)
        intent.putExtra("muid", uuid)
        intent.putExtra("progress", downloadPercents)
        intent.putExtra("statusUpload", downloadStatus)
        return intent
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        LocalBroadcastManager.getInstance(mContext).registerReceiver(progressReceiver, IntentFilter(PROGRESS_ACTION))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(progressReceiver)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun getItemCount(): Int = messageList.size

    override fun getItemViewType(position: Int): Int {
        val message = messageList[position]
        val self = isSelf(message)
        val thread = message.isThreadMessage == true
        return when (message.messageType) {
            IMAGE -> if (thread) THREAD_IMAGE else if (self) SELF_IMAGE else OTHER_IMAGE
            FILE -> if (thread) THREAD_FILE else if (self) SELF_FILE else OTHER_FILE
            VIDEO -> if (thread) THREAD_VIDEO else if (self) SELF_VIDEO else OTHER_VIDEO
            else -> TEXT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return when (viewType) {
            SELF_IMAGE -> SelfImageMessageViewHolder(view)
            OTHER_IMAGE -> OtherImageMessageViewHolder(view)
            SELF_FILE -> SelfFileMessageViewHolder(view)
            OTHER_FILE -> OtherFileMessageViewHolder(view)
            SELF_VIDEO -> SelfVideoMessageViewHolder(view)
            OTHER_VIDEO -> OtherVideoMessageViewHolder(view)
            THREAD_IMAGE -> ThreadImageMessageViewHolder(view)
            THREAD_VIDEO -> ThreadVideoMessageViewHolder(view)
            THREAD_FILE -> ThreadFileMessageViewHolder(view)
            else -> TextMessageViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messageList[position]
        val self = isSelf(message)
        holder as MessageViewHolder
        holder.llRoot.gravity = if (self) Gravity.END else Gravity.START
        holder.llBubble.setBackgroundResource(if (self) R.drawable.chat_bubble_self else R.drawable.chat_bubble_other)
        holder.tvName.visibility = if (self) View.GONE else View.VISIBLE
        holder.tvName.text = message.getfromName()
        holder.tvReply.visibility = if (message.isThreadMessage == true) View.VISIBLE else View.GONE
        holder.tvMessage.text = message.message
        holder.tvMessage.visibility = if (message.message.isNullOrEmpty()) View.GONE else View.VISIBLE
        val reactions = message.reactions.orEmpty().filter { it.users.isNotEmpty() }
        holder.tvReactions.text = reactions.joinToString("  ") { "${it.emoji} ${it.users.size}" }
        holder.tvReactions.visibility = if (reactions.isEmpty()) View.GONE else View.VISIBLE
        holder.tvTime.text = statusText(message, self)
        holder.llBubble.setOnLongClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                onMessageLongClick(holder.adapterPosition)
            }
            true
        }
        if (holder is MediaMessageViewHolder) {
            bindMedia(holder, message)
        } else {
            holder.flMedia.visibility = View.GONE
            holder.tvFileName.visibility = View.GONE
        }
    }

    private fun bindMedia(holder: MediaMessageViewHolder, message: Message) {
        val local = localFile(message)
        val inProgress = message.uploadStatus == FuguAppConstant.UploadStatus.UPLOAD_IN_PROGRESS.uploadStatus ||
                message.downloadStatus == FuguAppConstant.DownloadStatus.DOWNLOAD_IN_PROGRESS.downloadStatus
        val isImage = message.messageType == IMAGE
        holder.flMedia.visibility = View.VISIBLE
        holder.ivImage.visibility = if (isImage) View.VISIBLE else View.GONE
        holder.ivImage.setImageBitmap(if (isImage && local != null) decodeSampled(local) else null)
        holder.tvFileName.visibility = if (isImage) View.GONE else View.VISIBLE
        holder.tvFileName.text = listOfNotNull(message.fileName, message.fileSize).joinToString("  ·  ")
        holder.circleProgress.visibility = if (inProgress) View.VISIBLE else View.GONE
        holder.circleProgress.progress = message.currentprogress
        holder.circleProgress.textSize = if (isImage) 11 * mContext.resources.displayMetrics.scaledDensity else 0f
        holder.ivCrossCancel.visibility = if (inProgress && message.messageType == VIDEO) View.VISIBLE else View.GONE
        holder.llDownload.visibility = if (!inProgress && local == null && !message.url.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.ivFilePlay.visibility = if (!inProgress && local != null && !isImage) View.VISIBLE else View.GONE
        holder.llDownload.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                startDownload(messageList[holder.adapterPosition], holder.adapterPosition)
            }
        }
        if (holder is SelfImageMessageViewHolder) {
            val ref = Ref.ObjectRef<String?>()
            ref.element = message.url
            holder.flMedia.setOnClickListener(MessageAdapterSelfImageClickListener(this,
                File(message.filePath ?: message.sentFilePath ?: ""), otherFile(message), ref, message, holder))
        } else {
            holder.flMedia.setOnClickListener {
                val file = localFile(message)
                if (file != null) {
                    openFile(file, mimeType(file))
                }
            }
        }
    }

    /** Downloads the attachment into the channel's folder; images are stored as name_muid.jpg. */
    fun startDownload(message: Message, position: Int) {
        val url = message.url
        if (url.isNullOrEmpty()) {
            return
        }
        if (message.fileName.isNullOrEmpty()) {
            message.fileName = url.substringAfterLast('/').substringBefore('?').ifEmpty { message.muid }
        }
        val directory = getFileDirectory(mContext, fileType(message.messageType), channelId)
        directory.mkdirs()
        val fileName = if (message.messageType == IMAGE) "${message.fileName}_${message.muid}.jpg" else message.fileName!!
        message.downloadStatus = FuguAppConstant.DownloadStatus.DOWNLOAD_IN_PROGRESS.downloadStatus
        message.currentprogress = 0
        notifyItemChanged(position)
        message.downloadId = PRDownloader.download(url, directory.absolutePath, fileName).build()
            .start(MessageAdapterDownloadListener(message, directory.absolutePath, position, this, directory.absolutePath, fileName))
    }

    fun openFile(file: File, mimeType: String) {
        try {
            val uri = FileProvider.getUriForFile(mContext, PROVIDER_AUTHORITY, file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (mContext !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            mContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(mContext, "No app can open this file", Toast.LENGTH_SHORT).show()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /** The message's file on this device: its own path, the cached upload, or the downloaded copy. */
    fun localFile(message: Message): File? {
        val candidates = ArrayList<String?>()
        candidates.add(message.filePath)
        candidates.add(message.sentFilePath)
        candidates.add(CommonData.getCachedFilePath(message.url, message.uuid))
        if (message.messageType == IMAGE) {
            candidates.add(otherFile(message).absolutePath)
        } else if (!message.fileName.isNullOrEmpty()) {
            candidates.add(File(getFileDirectory(mContext, fileType(message.messageType), channelId), message.fileName).absolutePath)
        }
        return candidates.filterNotNull().map { File(it) }.firstOrNull { it.isFile }
    }

    private fun otherFile(message: Message): File =
        File(getFileDirectory(mContext, fileType(message.messageType), channelId), "${message.fileName}_${message.muid}.jpg")

    private fun isSelf(message: Message): Boolean = message.userId == userId

    private fun statusText(message: Message, self: Boolean): String {
        if (self) {
            when (message.messageStatus) {
                MESSAGE_UNSENT -> return "Sending…"
                6, 115 -> return "Failed"
            }
        }
        val date = DateUtils.parseUtc(message.sentAtUtc) ?: return ""
        return timeFormat.format(date)
    }

    private fun decodeSampled(file: File): Bitmap? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= 440 && bounds.outHeight / (sample * 2) >= 320) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    private fun mimeType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.US)) ?: "*/*"

    companion object {
        const val PROGRESS_ACTION = "com.belrolin.mvp.MESSAGE_PROGRESS"
        const val PROVIDER_AUTHORITY = "com.lpuchat.provider"
        const val TEXT_MESSAGE = 1
        const val IMAGE = 10
        const val FILE = 11
        const val VIDEO = 12
        const val MESSAGE_SENT = 1
        const val MESSAGE_UNSENT = 4

        private const val TEXT = 0
        private const val SELF_IMAGE = 1
        private const val OTHER_IMAGE = 2
        private const val SELF_FILE = 3
        private const val OTHER_FILE = 4
        private const val SELF_VIDEO = 5
        private const val OTHER_VIDEO = 6
        private const val THREAD_IMAGE = 7
        private const val THREAD_VIDEO = 8
        private const val THREAD_FILE = 9

        /** Opens one's own image: the sent file, else the downloaded copy, else downloads ref's url. */
        @JvmStatic
        fun onSelfImageClick(adapter: MessageAdapter, file: File, otherFile: File, ref: Ref.ObjectRef<*>,
                             message: Message, holder: SelfImageMessageViewHolder, view: View) {
            val image = when {
                file.isFile -> file
                otherFile.isFile -> otherFile
                else -> null
            }
            if (image != null) {
                adapter.openFile(image, "image/*")
                return
            }
            val url = ref.element as? String
            if (!url.isNullOrEmpty() && holder.adapterPosition != RecyclerView.NO_POSITION) {
                message.url = url
                adapter.startDownload(message, holder.adapterPosition)
            } else {
                Toast.makeText(view.context, "This image is no longer on the device", Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun fileType(messageType: Int): FuguAppConstant.FileType = when (messageType) {
            IMAGE -> FuguAppConstant.FileType.IMAGE_FILE
            VIDEO -> FuguAppConstant.FileType.VIDEO_FILE
            else -> FuguAppConstant.FileType.FILE
        }

        /** The app's folder for a file type and channel, as FuguImageUtils.saveFile uses it. */
        @JvmStatic
        fun getFileDirectory(context: Context, fileType: FuguAppConstant.FileType, channelId: Long?): File =
            File(File(context.filesDir, fileType.directory), channelId.toString())
    }
}
