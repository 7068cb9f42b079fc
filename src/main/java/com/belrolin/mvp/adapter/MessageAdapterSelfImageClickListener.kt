/*
 * Click listener for a self image message view: it stores the adapter, two files, a ref holder,
 * the message and its view holder when built, and only forwards them on click.
 */
package com.belrolin.mvp.adapter

import android.view.View
import com.belrolin.mvp.model.Message
import java.io.File
import kotlin.jvm.internal.Ref

class MessageAdapterSelfImageClickListener(private val adapter: MessageAdapter,
                                           private val file: File,
                                           private val otherFile: File,
                                           private val ref: Ref.ObjectRef<*>,
                                           private val message: Message,
                                           private val holder: MessageAdapter.SelfImageMessageViewHolder)
    : View.OnClickListener {
    override fun onClick(view: View) {
        // Arguments go in constructor order with the clicked view last, so all click behavior
        // lives in MessageAdapter.onSelfImageClick.
        MessageAdapter.onSelfImageClick(adapter,file,otherFile,ref,message,holder,view)
    }
}
