/*
 * Sends a join-group request for one user and channel through the shared Retrofit client and
 * passes the parsed response to a callback supplied by the caller. The call is queued
 * asynchronously, so onSuccess runs later from the resolver. Failures reach an empty failure hook,
 * so the callback only ever hears of success.
 */
package com.belrolin.mvp.apis

import android.content.Context
import com.belrolin.mvp.activity.ChatActivity
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.CommonParams
import com.belrolin.mvp.retrofit.CommonResponse
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.retrofit.ResponseResolver
import com.belrolin.mvp.utils.FuguUtils

class ApiJoinGroup {

    fun apiJoinGroup(enUserId: String, channelId: Long, appSecretKey: String, context: Context, joinGroupCallback: JoinGroupCallback) {
        val params = CommonParams.Builder()
                .add("en_user_id", enUserId)
                .add("channel_id", channelId)
                .build()

        RestClient.getApiInterface().joinGroup(appSecretKey, 1, FuguUtils.APP_VERSION, params.map)
                .enqueue(object :ResponseResolver<CommonResponse>(context as ChatActivity,true,false){
                    override fun success(commonResponse: CommonResponse) {
                       joinGroupCallback.onSuccess(commonResponse)
                    }

                    override fun failure(error: APIError) {

                    }

                })

    }

    interface JoinGroupCallback {
        fun onSuccess(commonResponse: CommonResponse)
    }

}
