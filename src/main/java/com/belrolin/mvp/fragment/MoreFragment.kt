/*
 * Shows the signed-in user's name and email from the stored login response in a padded TextView.
 */
package com.belrolin.mvp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belrolin.mvp.data.db.CommonData

// The signed-in user's profile from the stored login.
class MoreFragment : Fragment() {
    private var tvProfile: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).also {
            it.setPadding(48, 48, 48, 48)
            tvProfile = it
            // Runs after tvProfile is set, so the first fill reaches the view; before login the
            // text stays empty.
            setProfileData()
        }

    fun setProfileData() {
        val userInfo = CommonData.getCommonResponse()?.data?.userInfo ?: return
        tvProfile?.text = "${userInfo.fullName}\n${userInfo.email}"
    }
}
