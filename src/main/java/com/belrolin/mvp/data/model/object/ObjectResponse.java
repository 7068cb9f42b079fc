package com.belrolin.mvp.data.model.object;

import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ObjectResponse {
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private WorkspacesInfo data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public WorkspacesInfo getData() {
        return data;
    }
}
