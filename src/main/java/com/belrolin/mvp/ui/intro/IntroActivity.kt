/*
 * Reads an email, shows an error when it is empty, and otherwise posts it with the push token and
 * a device id to the email login endpoint. A successful response is stored in CommonData with
 * position 0 marked as the signed-in workspace, then MainActivity starts and this screen finishes.
 * An API error or a network failure hides the loading state and shows the server's message or the
 * generic one.
 */
package com.belrolin.mvp.ui.intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.belrolin.mvp.R
import com.belrolin.mvp.activity.MainActivity
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse
import com.belrolin.mvp.data.network.ApiError
import com.belrolin.mvp.data.network.ResponseResolver
import com.belrolin.mvp.data.network.RestClient
import com.belrolin.mvp.ui.UniqueIMEIID
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.utils.FuguUtils

// Signs in by email; the stored login response is what MainActivity starts from.
class IntroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        val etEmail = findViewById<EditText>(R.id.etEmail)
        findViewById<View>(R.id.btnContinue).setOnClickListener {
            // Trimming means an email made only of spaces counts as empty.
            val email = etEmail.text.toString().trim()
            if (email.isEmpty()) showErrorMessage(R.string.error_please_enter_email) else apiEmailLogin(email)
        }
    }

    private fun apiEmailLogin(email: String) {
        showLoading()
        val params = hashMapOf<String, Any?>("email" to email, "token" to CommonData.getFcmToken(),
            "device_id" to UniqueIMEIID.getUniqueIMEIId(this))
        RestClient.getApiInterface(true).emailLogin(FuguUtils.APP_VERSION, "ANDROID", params)
            .enqueue(object : ResponseResolver<FcCommonResponse>() {
                override fun onSuccess(response: FcCommonResponse?) {
                    hideLoading()
                    CommonData.setCommonResponse(response)
                    // Resets the selected workspace to the first one of the new response, so a
                    // position from an earlier sign-in is not kept.
                    CommonData.setCurrentSignedInPosition(0)
                    startActivity(Intent(this@IntroActivity, MainActivity::class.java))
                    finish()
                }

                override fun onError(error: ApiError?) = fail(error?.message)

                override fun onFailure(throwable: Throwable?) = fail(ResponseResolver.GENERIC_ERROR)

                fun fail(message: String?) {
                    hideLoading()
                    showErrorMessage(message)
                }
            })
    }
}
