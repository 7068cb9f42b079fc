/*
 * Stacks a Toolbar above a hidden search EditText in a vertical layout. onSearchIconClick reveals
 * the field and focuses it. After each text change, the current text goes to the listener set by
 * setOnSearchQueryChangedListener, and changes made before a listener is set are dropped.
 */
package com.belrolin.mvp.util

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.belrolin.mvp.R

// A toolbar with a search field below it: onSearchIconClick() shows the field, and every change of
// its text reaches the listener.
class SearchAnimationToolbar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val toolbar = Toolbar(context)
    private val etSearch = EditText(context)
    private var listener: OnSearchQueryChangedListener? = null

    init {
        orientation = VERTICAL
        toolbar.setBackgroundResource(R.color.colorPrimary)
        toolbar.setTitleTextColor(Color.WHITE)
        addView(toolbar)
        etSearch.hint = "Search"
        etSearch.isVisible = false
        // Runs for every change, including clearing the field, which sends an empty string.
        etSearch.doAfterTextChanged { listener?.onSearchQueryChanged(it.toString()) }
        addView(etSearch)
    }

    fun getSearchToolbar() = toolbar

    /**
     * Makes the inner toolbar the activity's action bar, so the title and menu that the activity
     * sets appear in it.
     */
    fun setSupportActionBar(activity: AppCompatActivity) = activity.setSupportActionBar(toolbar)

    fun setOnSearchQueryChangedListener(listener: OnSearchQueryChangedListener) {
        this.listener = listener
    }

    fun onSearchIconClick() {
        etSearch.isVisible = true
        etSearch.requestFocus()
    }

    interface OnSearchQueryChangedListener {
        fun onSearchQueryChanged(query: String?)
        fun onSearchCollapsed()
        fun onSearchExpanded()
        fun onSearchSubmitted(query: String?)
    }
}
