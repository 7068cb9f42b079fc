package com.belrolin.mvp.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.belrolin.mvp.R

// A toolbar that turns into a search field: onSearchIconClick() shows the field over the toolbar,
// the close button hides it again; every change of the text reaches the listener.
class SearchAnimationToolbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val toolbar = Toolbar(context)
    private val searchBar = LinearLayout(context)
    private val etSearch = EditText(context)
    private var listener: OnSearchQueryChangedListener? = null

    init {
        val primary = ContextCompat.getColor(context, R.color.colorPrimary)
        val white = ContextCompat.getColor(context, R.color.white)
        val barHeight = (56 * resources.displayMetrics.density).toInt()

        toolbar.setBackgroundColor(primary)
        toolbar.setTitleTextColor(white)
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, barHeight))

        searchBar.orientation = LinearLayout.HORIZONTAL
        searchBar.gravity = Gravity.CENTER_VERTICAL
        searchBar.setBackgroundColor(white)
        searchBar.visibility = View.GONE
        val btnClose = ImageButton(context)
        btnClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        btnClose.setBackgroundColor(white)
        btnClose.setOnClickListener { collapse() }
        etSearch.hint = "Search"
        etSearch.setSingleLine()
        etSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
        etSearch.setBackgroundColor(white)
        searchBar.addView(btnClose, LinearLayout.LayoutParams(barHeight, barHeight))
        searchBar.addView(etSearch, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        addView(searchBar, LayoutParams(LayoutParams.MATCH_PARENT, barHeight))

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (searchBar.visibility == View.VISIBLE) listener?.onSearchQueryChanged(s.toString())
            }
        })
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                listener?.onSearchSubmitted(etSearch.text.toString())
                true
            } else {
                false
            }
        }
    }

    fun getSearchToolbar(): Toolbar = toolbar

    fun setSupportActionBar(activity: AppCompatActivity) {
        activity.setSupportActionBar(toolbar)
    }

    fun setOnSearchQueryChangedListener(listener: OnSearchQueryChangedListener) {
        this.listener = listener
    }

    fun onSearchIconClick() {
        if (searchBar.visibility == View.VISIBLE) return
        searchBar.visibility = View.VISIBLE
        toolbar.visibility = View.INVISIBLE
        etSearch.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT)
        listener?.onSearchExpanded()
    }

    private fun collapse() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
        searchBar.visibility = View.GONE
        toolbar.visibility = View.VISIBLE
        etSearch.setText("")
        listener?.onSearchQueryChanged("")
        listener?.onSearchCollapsed()
    }

    interface OnSearchQueryChangedListener {
        fun onSearchQueryChanged(query: String?)
        fun onSearchCollapsed()
        fun onSearchExpanded()
        fun onSearchSubmitted(query: String?)
    }
}
