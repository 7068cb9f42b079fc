/*
 * Turns single taps on RecyclerView rows into onItemClick calls with the row's view and adapter
 * position; other touches pass through to the list.
 */
package com.belrolin.mvp.util

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Reports a tap on a RecyclerView row with the row's view and adapter position. */
open class RecyclerItemClickListener(context: Context, private val mListener: OnItemClickListener?) :
    RecyclerView.SimpleOnItemTouchListener() {

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent) = true
    })

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val child = view.findChildViewUnder(e.x, e.y) ?: return false
        val position = view.getChildAdapterPosition(child)
        // Rows without an adapter position are ignored. The detector returns true for a single
        // tap's up event, so down events and scrolls are not intercepted.
        if (position < 0 || !gestureDetector.onTouchEvent(e)) return false
        mListener?.onItemClick(child, position)
        return true
    }
}
