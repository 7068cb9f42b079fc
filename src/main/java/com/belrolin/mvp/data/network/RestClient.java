/*
 * Creates an ApiInterface for the account server URL stored in the fugudatabase CommonData, and
 * passes the callback-thread flag through.
 */
package com.belrolin.mvp.data.network;

import com.belrolin.mvp.fugudatabase.CommonData;

public class RestClient {
    public static ApiInterface getApiInterface(boolean mainThreadCallbacks) {
        return com.belrolin.mvp.retrofit.RestClient.create(ApiInterface.class, CommonData.getAccountServerUrl(), mainThreadCallbacks);
    }
}
