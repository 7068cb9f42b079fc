/*
 * Holds per-user permission flags that Gson maps from snake_case JSON keys. When a key is absent,
 * the initializers keep their defaults: calls are not suspended and group creation is allowed.
 */
package com.belrolin.mvp.data.model.fcCommon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProperties {

    @SerializedName("suspend_call")
    @Expose
    private Boolean suspend_call = false;
    @SerializedName("is_create_group_allowed")
    @Expose
    private Boolean is_create_group_allowed = true;

    /**
     * Returns a boxed Boolean that can be null after a null is set, so unboxing it directly can
     * throw.
     */
    public Boolean getSuspend_call() {
        return suspend_call;
    }

    public void setSuspend_call(Boolean suspend_call) {
        this.suspend_call = suspend_call;
    }

    public Boolean getIs_create_group_allowed() {
        return is_create_group_allowed;
    }

    public void setIs_create_group_allowed(Boolean is_create_group_allowed) {
        this.is_create_group_allowed = is_create_group_allowed;
    }
}
