package com.belrolin.mvp.data.model.fcCommon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkspacesInfo {
    @SerializedName("fugu_secret_key")
    @Expose
    private String fuguSecretKey;
    @SerializedName("user_id")
    @Expose
    private Long userId;
    @SerializedName("en_user_id")
    @Expose
    private String enUserId;
    @SerializedName("workspace_name")
    @Expose
    private String workspaceName;
    @SerializedName("workspace")
    @Expose
    private String workspace;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("user_properties")
    @Expose
    private UserProperties userProperties = new UserProperties();
    @SerializedName("config")
    @Expose
    private Config config = new Config();
    @SerializedName("business_id")
    @Expose
    private Integer businessId;
    @SerializedName("workspace_id")
    @Expose
    private Integer workspaceId;
    @SerializedName("trial_expired")
    @Expose
    private boolean trialExpired;

    public String getFuguSecretKey() {
        return fuguSecretKey;
    }

    public void setFuguSecretKey(String fuguSecretKey) {
        this.fuguSecretKey = fuguSecretKey;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getEnUserId() {
        return enUserId;
    }

    public void setEnUserId(String enUserId) {
        this.enUserId = enUserId;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    public String getWorkspace() {
        return workspace;
    }

    public String getRole() {
        return role;
    }

    public UserProperties getUserProperties() {
        return userProperties;
    }

    public Config getConfig() {
        return config;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public Integer getWorkspaceId() {
        return workspaceId;
    }

    public boolean isTrialExpired() {
        return trialExpired;
    }

    public static class Config {
        @SerializedName("enable_create_group")
        @Expose
        private String enableCreateGroup = "[]";

        public String getEnableCreateGroup() {
            return enableCreateGroup;
        }
    }
}
