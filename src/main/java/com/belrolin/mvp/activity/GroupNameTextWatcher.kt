package com.belrolin.mvp.activity

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton

import com.belrolin.mvp.R
import com.belrolin.mvp.util.KeyboardUtil

class GroupNameTextWatcher(private val groupName: String, private val btnSave: AppCompatButton, private val activity: GroupInformationActivity, private val dialog: Dialog, private val etGroupName: EditText) : TextWatcher
{
    override fun afterTextChanged(s: Editable) {
        // Save is active only for text that is not blank and differs from the current name.
        // Otherwise its listener is removed, so taps do nothing.
        if (s.toString() != groupName && s.toString().trim { it <= ' ' }.length > 0) {
            btnSave.setTextColor(activity.resources.getColor(R.color.colorPrimary))
            // The listener is replaced on every edit. It reads the field at click time, not s.
            btnSave.setOnClickListener { view ->
                dialog.dismiss()
                KeyboardUtil.toggleKeyboardVisibility(activity)
                // strip control characters and spaces from both ends
                activity.editGroupName(etGroupName.text.toString().trim { it <= ' ' })
            }
        } else {
            btnSave.setTextColor(activity.resources.getColor(R.color.gray_dark))
            btnSave.setOnClickListener(null)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
