package com.belrolin.mvp.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.belrolin.mvp.R
import com.belrolin.mvp.ui.base.BaseActivity

class SendInvitesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_invites)
        findViewById<Button>(R.id.btnContinue).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }
}
