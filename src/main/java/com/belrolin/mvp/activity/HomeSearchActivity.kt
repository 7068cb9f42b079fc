/*
 * Reads the current workspace's conversations from the local database once, when the screen is
 * created, and lists all of them. Each edit of the search box filters that same snapshot again, so
 * conversations that arrive later do not appear. Choosing a row finishes this screen.
 */
package com.belrolin.mvp.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.home.ConversationAdapter
import com.belrolin.mvp.ui.home.newList

// Searches the signed-in workspace's cached conversations by name and opens the picked one.
class HomeSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no current workspace this gives an empty collection, not null, so the filter below
        // still runs.
        val conversations = currentWorkspace()?.let { ChatDatabase.getConversationMap(it.fuguSecretKey).values }.orEmpty()
        val adapter = ConversationAdapter { finish() }
        adapter.show(conversations)
        val etSearch = EditText(this)
        etSearch.hint = "Search"
        // A blank query matches every conversation, because contains("") is true. A null label is
        // compared as an empty string.
        etSearch.doAfterTextChanged { query ->
            adapter.show(conversations.filter { it.label.orEmpty().contains(query.toString().trim(), true) })
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(etSearch)
        layout.addView(newList(this, adapter))
        setContentView(layout)
    }
}
