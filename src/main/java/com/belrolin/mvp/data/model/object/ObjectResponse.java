/*
 * Gson model of the workspace/create reply: one WorkspacesInfo under data.
 */
package com.belrolin.mvp.data.model.object;

import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo;

public class ObjectResponse {
    private WorkspacesInfo data;

    public WorkspacesInfo getData() { return data; }
}
