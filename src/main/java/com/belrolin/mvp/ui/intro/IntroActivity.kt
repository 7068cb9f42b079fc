package com.belrolin.mvp.ui.intro

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText

import com.belrolin.mvp.R
import com.belrolin.mvp.activity.MainActivity
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse
import com.belrolin.mvp.data.network.ApiError
import com.belrolin.mvp.data.network.CommonParams
import com.belrolin.mvp.data.network.ResponseResolver
import com.belrolin.mvp.data.network.RestClient
import com.belrolin.mvp.ui.UniqueIMEIID
import com.belrolin.mvp.ui.base.BaseActivity

// Signs in by email; the stored login response is what MainActivity starts from.
class IntroActivity : BaseActivity() {
    private lateinit var etEmail: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        etEmail = findViewById(R.id.etEmail)
        findViewById<Button>(R.id.btnContinue).setOnClickListener { apiEmailLogin() }
        etEmail.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) apiEmailLogin()
            false
        }
    }

    private fun apiEmailLogin() {
        val email = etEmail.text.toString().trim()
        if (email.isEmpty()) {
            showErrorMessage(R.string.error_please_enter_email)
            return
        }
        showLoading()
        val params = CommonParams.Builder()
            .add("email", email)
            .add("token", CommonData.getFcmToken())
            .add("device_id", UniqueIMEIID.getUniqueIMEIId(this))
            .build()
        RestClient.getApiInterface(true).emailLogin(351, "ANDROID", params.map)
            .enqueue(object : ResponseResolver<FcCommonResponse>() {
                override fun onSuccess(response: FcCommonResponse?) {
                    hideLoading()
                    CommonData.setCommonResponse(response)
                    CommonData.setCurrentSignedInPosition(0)
                    startActivity(Intent(this@IntroActivity, MainActivity::class.java))
                    finish()
                }

                override fun onError(error: ApiError?) {
                    hideLoading()
                    showErrorMessage(error?.message)
                }

                override fun onFailure(throwable: Throwable?) {
                    hideLoading()
                    showErrorMessage(ResponseResolver.GENERIC_ERROR)
                }
            })
    }
}
