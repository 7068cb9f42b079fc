/*
 * Draws progress as a ring arc, redrawn whenever progress is set.
 */
package com.belrolin.mvp.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A ring filled clockwise from the top by progress percent. */
class CircleProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var progress = 0
        set(value) {
            field = value
            invalidate()
        }

    var textSize = 0f

    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }

    /**
     * Each percent is 3.6 degrees, so 25 sweeps 90 degrees clockwise from the top (-90). The 3 px
     * inset is half the 6 px stroke and keeps the ring inside the view.
     */
    override fun onDraw(canvas: Canvas) =
        canvas.drawArc(3f, 3f, width - 3f, height - 3f, -90f, 3.6f * progress, false, paint)
}
