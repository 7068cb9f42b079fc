package com.belrolin.mvp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.belrolin.mvp.R
import com.belrolin.mvp.data.db.CommonData

// The signed-in user's profile from the stored login.
class MoreFragment : Fragment() {
    private var tvFullName: TextView? = null
    private var tvEmail: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvFullName = view.findViewById(R.id.tvFullName)
        tvEmail = view.findViewById(R.id.tvEmail)
        setProfileData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tvFullName = null
        tvEmail = null
    }

    fun setProfileData() {
        val userInfo = CommonData.getCommonResponse()?.data?.userInfo ?: return
        tvFullName?.text = userInfo.fullName
        tvEmail?.text = userInfo.email
    }
}
