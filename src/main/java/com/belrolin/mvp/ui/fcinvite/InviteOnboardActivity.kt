package com.belrolin.mvp.ui.fcinvite

import android.content.Intent
import android.os.Bundle
import com.belrolin.mvp.R
import com.belrolin.mvp.activity.MainActivity
import com.belrolin.mvp.ui.base.BaseActivity

// After a workspace was created (also as SendInvitesActivity): continues to the home screen.
open class InviteOnboardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showButton(R.string.continue_text) {
            startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
