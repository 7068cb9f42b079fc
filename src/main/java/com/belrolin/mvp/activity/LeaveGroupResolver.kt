/*
 * When leaving the group succeeds, unregisters the activity's receivers, reports RESULT_OK to the
 * caller and closes the screen. Failures are ignored.
 */
package com.belrolin.mvp.activity

import android.app.Activity

import com.belrolin.mvp.model.group.GroupResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.ResponseResolver

class LeaveGroupResolver(private val activity: GroupInformationActivity) : ResponseResolver<GroupResponse>(activity, true, false) {

    override fun success(groupResponse: GroupResponse) {
        activity.unregisterReceivers()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
    override fun failure(error: APIError) {
    }
}
