/*
 * Applies one upload or download progress broadcast to a single chat message. run finds the target
 * Message in adapter.messageList, first at the intent's position and otherwise by a backward scan,
 * then passes it to checkHolderAndUpdateProgress. That method records the muid and position in
 * CommonData, copies the progress and status extras onto the Message, and picks a setter by the
 * type of view holder bound at that position. Each setter adjusts that holder's progress views
 * where it has them, then calls notifyItemChanged so the row rebinds. Because it touches views, it
 * has to run on the main thread.
 */
package com.belrolin.mvp.adapter

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.adapter.MessageAdapter.OtherFileMessageViewHolder
import com.belrolin.mvp.adapter.MessageAdapter.OtherImageMessageViewHolder
import com.belrolin.mvp.adapter.MessageAdapter.OtherVideoMessageViewHolder
import com.belrolin.mvp.adapter.MessageAdapter.SelfFileMessageViewHolder
import com.belrolin.mvp.adapter.MessageAdapter.SelfImageMessageViewHolder
import com.belrolin.mvp.adapter.MessageAdapter.SelfVideoMessageViewHolder
import com.belrolin.mvp.adapter.MessageAdapter.ThreadFileMessageViewHolder
import com.belrolin.mvp.adapter.MessageAdapter.ThreadImageMessageViewHolder
import com.belrolin.mvp.adapter.MessageAdapter.ThreadVideoMessageViewHolder
import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.model.Message

/**
 * Runnable that applies a broadcast upload/download progress update to the matching message item.
 **/
class MessageAdapterOnReceiveRunnable(
    private val intent: Intent,
    private val adapter: MessageAdapter
) : Runnable {
    /**
     * A stale position outside the list falls back to the search below. Any exception, such as a
     * holder that fails its cast, ends the update silently.
     */
    override fun run() {
        try {
            // A missing extra defaults to 0, so an intent without a position is checked against
            // the first item.
            val position = intent.getIntExtra("position", 0)
            val uuid = intent.getStringExtra("muid")
            // getOrNull returns null for an index out of range. For example, with 5 items and
            // position 7 the check sees null, no longer matches the muid and falls into the scan.
            if (adapter.messageList.getOrNull(position)?.muid != uuid) {
                // The item moved; search the list from the end for it
                var i = adapter.messageList.size - 1
                // Scanning from the end updates the last matching item and returns at once, so at
                // most one item changes; if nothing matches, nothing is updated.
                while (i >= 0) {
                    val item = adapter.messageList[i]
                    if (item.uuid == uuid) {
                        checkHolderAndUpdateProgress(item, i)
                        return
                    }
                    i -= 1
                }
            } else {
                val item = adapter.messageList[position]
                checkHolderAndUpdateProgress(item, position)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Updates the Message fields even when no holder is bound, so the new values are on the model
     * whatever happens to the views.
     */
    private fun  checkHolderAndUpdateProgress(currentOrderItem: Message, position: Int){
        // The muid-to-position entry is stored before any view work, so it is recorded even if a
        // later cast throws.
        CommonData.updateDownloadMap(intent.getStringExtra("muid"), position)
        currentOrderItem.currentprogress = intent.getIntExtra("progress",0)
        // Both extras have defaults: progress 0 and status 1 when the broadcast omits them.
        currentOrderItem.uploadStatus = intent.getIntExtra("statusUpload",1)
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, for
        // example one scrolled off screen; then no branch matches and only the model fields above
        // change. The tests run in this order, so if one holder class extends another, the earlier
        // test wins.
        if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is OtherImageMessageViewHolder) {
            setOtherHolderImageProgress(currentOrderItem,position)
        }
        else if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is OtherFileMessageViewHolder) {
            setOtherHolderFileProgress(currentOrderItem,position)
        }
        else if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is SelfImageMessageViewHolder) {
            setSelfHolderImageProgress(currentOrderItem,position)
        }
        else if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is SelfFileMessageViewHolder) {
            setSelfHolderFileProgress(currentOrderItem,position)
        }
        else if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is SelfVideoMessageViewHolder) {
            setSelfHolderVideoProgress(currentOrderItem,position)
        }
        else if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is OtherVideoMessageViewHolder) {
            setOtherHolderVideoProgress(currentOrderItem,position)
        }
        else if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is ThreadImageMessageViewHolder) {
            setThreadHolderImageProgress(currentOrderItem,position)
        }
        else if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is ThreadVideoMessageViewHolder) {
            setThreadHolderVideoProgress(currentOrderItem,position)
        }
        else if (adapter.recyclerView.findViewHolderForAdapterPosition(position) is ThreadFileMessageViewHolder) {
            setThreadHolderFileProgress(currentOrderItem,position)
        }
    }

    /**
     * File holders show the circular progress and hide ivFilePlay; unlike the self variant, this
     * one leaves downloadStatus unchanged.
     */
    private  fun setThreadHolderFileProgress(currentOrderItem: Message, position: Int){
        val threadFileMessageViewHolder = adapter.recyclerView.findViewHolderForAdapterPosition(position) as ThreadFileMessageViewHolder
        threadFileMessageViewHolder.circleProgress.visibility=View.VISIBLE
        threadFileMessageViewHolder.circleProgress.progress=currentOrderItem.currentprogress
        threadFileMessageViewHolder.circleProgress.textSize= 0f
        threadFileMessageViewHolder.ivFilePlay.visibility=View.GONE
        // Asks the adapter to rebind this position from the updated Message after the direct view
        // changes.
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Video holders also show ivCrossCancel and hide llDownload while progress is shown. The same
     * statusUpload extra that set uploadStatus is copied into downloadStatus.
     */
    private fun setThreadHolderVideoProgress(currentOrderItem: Message, position: Int){
        val threadVideoMessageViewHolder = adapter.recyclerView.findViewHolderForAdapterPosition(position) as ThreadVideoMessageViewHolder
        threadVideoMessageViewHolder.circleProgress.visibility=View.VISIBLE
        threadVideoMessageViewHolder.ivCrossCancel.visibility=View.VISIBLE
        threadVideoMessageViewHolder.llDownload.visibility= View.GONE
        threadVideoMessageViewHolder.circleProgress.progress=currentOrderItem.currentprogress
        threadVideoMessageViewHolder.circleProgress.textSize= 0f
        currentOrderItem.downloadStatus=intent.getIntExtra("statusUpload",1)
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Image holders from threads and other senders get no direct view changes; only downloadStatus
     * is set before the rebind.
     */
    private fun setThreadHolderImageProgress(currentOrderItem: Message, position: Int) {
        currentOrderItem.downloadStatus = intent.getIntExtra("statusUpload", 1)
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }

    private  fun setOtherHolderImageProgress(currentOrderItem: Message, position: Int){
        currentOrderItem.downloadStatus = intent.getIntExtra("statusUpload", 1)
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Re-reads the progress extra with the same default, so currentprogress keeps the value set in
     * checkHolderAndUpdateProgress.
     */
    private  fun setSelfHolderImageProgress(currentOrderItem: Message, position: Int){
        val selfImageMessageViewHolder = adapter.recyclerView.findViewHolderForAdapterPosition(position) as SelfImageMessageViewHolder
        currentOrderItem.currentprogress = intent.getIntExtra("progress", 0)
        selfImageMessageViewHolder.circleProgress.visibility=View.VISIBLE
        selfImageMessageViewHolder.circleProgress.progress=currentOrderItem.currentprogress
        selfImageMessageViewHolder.circleProgress.textSize= 0f
        currentOrderItem.downloadStatus = intent.getIntExtra("statusUpload", 1)
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Same view steps as the thread video setter, applied to a video from another sender.
     */
    private  fun setOtherHolderVideoProgress(currentOrderItem: Message, position: Int){
        val otherVideoMessageViewHolder = adapter.recyclerView.findViewHolderForAdapterPosition(position) as OtherVideoMessageViewHolder
        otherVideoMessageViewHolder.circleProgress.visibility=View.VISIBLE
        otherVideoMessageViewHolder.ivCrossCancel.visibility=View.VISIBLE
        otherVideoMessageViewHolder.llDownload.visibility= View.GONE
        otherVideoMessageViewHolder.circleProgress.progress=currentOrderItem.currentprogress
        otherVideoMessageViewHolder.circleProgress.textSize= 0f
        currentOrderItem.downloadStatus=intent.getIntExtra("statusUpload",1)
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Shows the circular progress only; the cancel and download views are left as they are.
     */
    private  fun setSelfHolderVideoProgress(currentOrderItem: Message, position: Int){
        val selfVideoMessageViewHolder = adapter.recyclerView.findViewHolderForAdapterPosition(position) as SelfVideoMessageViewHolder
        currentOrderItem.currentprogress = intent.getIntExtra("progress", 0)
        selfVideoMessageViewHolder.circleProgress.visibility=View.VISIBLE
        selfVideoMessageViewHolder.circleProgress.progress=currentOrderItem.currentprogress
        selfVideoMessageViewHolder.circleProgress.textSize= 0f
        currentOrderItem.downloadStatus = intent.getIntExtra("statusUpload", 1)
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Unlike the self-file setter, this does not touch downloadStatus.
     */
    private  fun setOtherHolderFileProgress(currentOrderItem: Message, position: Int){
        val otherFileMessageViewHolder = adapter.recyclerView.findViewHolderForAdapterPosition(position) as OtherFileMessageViewHolder
        otherFileMessageViewHolder.circleProgress.visibility=View.VISIBLE
        otherFileMessageViewHolder.circleProgress.progress=currentOrderItem.currentprogress
        otherFileMessageViewHolder.circleProgress.textSize= 0f
        otherFileMessageViewHolder.ivFilePlay.visibility=View.GONE
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Besides the progress views, sets downloadStatus from the statusUpload extra, with default 1.
     */
    private fun setSelfHolderFileProgress(currentOrderItem: Message, position: Int){
        val fileMessageViewHolder = adapter.recyclerView.findViewHolderForAdapterPosition(position) as SelfFileMessageViewHolder
        currentOrderItem.currentprogress = intent.getIntExtra("progress",0)
        fileMessageViewHolder.circleProgress.visibility=View.VISIBLE
        fileMessageViewHolder.ivFilePlay.visibility=View.GONE
        fileMessageViewHolder.circleProgress.progress=currentOrderItem.currentprogress
        fileMessageViewHolder.circleProgress.textSize= 0f
        currentOrderItem.downloadStatus=intent.getIntExtra("statusUpload",1)
        adapter.recyclerView.adapter?.notifyItemChanged(position)
    }
}
