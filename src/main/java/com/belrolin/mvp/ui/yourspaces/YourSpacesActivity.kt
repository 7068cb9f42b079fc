package com.belrolin.mvp.ui.yourspaces

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.belrolin.mvp.R
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.signup.SignUpActivity

// Shown to a signed-in user who belongs to no workspace.
class YourSpacesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_spaces)
        findViewById<Button>(R.id.btnCreateWorkspace).setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
            overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
}
