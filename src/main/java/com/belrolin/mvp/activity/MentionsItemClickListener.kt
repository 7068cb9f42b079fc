/*
 * Adds nothing to RecyclerItemClickListener; it binds one to ChatActivity and the given listener.
 */
package com.belrolin.mvp.activity

import com.belrolin.mvp.util.RecyclerItemClickListener

class MentionsItemClickListener(
    activity: ChatActivity,
    mListener: RecyclerItemClickListener.OnItemClickListener?
) : RecyclerItemClickListener(activity, mListener)
