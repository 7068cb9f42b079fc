package com.belrolin.mvp.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrolin.mvp.R
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.home.ConversationAdapter

import com.google.gson.Gson

// Searches the signed-in workspace's cached conversations by name and opens the picked one.
class HomeSearchActivity : BaseActivity() {
    private val adapter = ConversationAdapter { openChat(it) }
    private var conversations: List<FuguConversation> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_search)
        val workspaces = CommonData.getCommonResponse()?.data?.getWorkspacesInfo()
        val workspace = workspaces?.getOrNull(CommonData.getCurrentSignedInPosition())
        if (workspace != null) {
            conversations = ChatDatabase.getConversationMap(workspace.fuguSecretKey).values
                .sortedByDescending { it.dateTime ?: "" }
        }
        val rvSearchResults = findViewById<RecyclerView>(R.id.rvSearchResults)
        rvSearchResults.layoutManager = LinearLayoutManager(this)
        rvSearchResults.adapter = adapter
        adapter.setConversations(conversations)
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val query = s.toString().trim()
                adapter.setConversations(conversations.filter {
                    (it.label ?: "").contains(query, ignoreCase = true)
                })
            }
        })
    }

    private fun openChat(conversation: FuguConversation) {
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("conversation", Gson().toJson(conversation, FuguConversation::class.java))
        intent.putExtra("fromHome", getIntent().getBooleanExtra("fromHome", false))
        startActivity(intent)
        finish()
    }
}
