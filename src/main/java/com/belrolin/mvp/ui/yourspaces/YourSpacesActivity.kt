package com.belrolin.mvp.ui.yourspaces

import android.content.Intent
import android.os.Bundle
import com.belrolin.mvp.R
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.signup.SignUpActivity

// Shown to a signed-in user who belongs to no workspace.
class YourSpacesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showButton(R.string.create_workspace) { startActivity(Intent(this, SignUpActivity::class.java)) }
    }
}
