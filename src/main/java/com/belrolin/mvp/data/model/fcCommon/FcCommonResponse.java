package com.belrolin.mvp.data.model.fcCommon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FcCommonResponse {
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    public Data data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("user_info")
        @Expose
        public UserInfo userInfo;
        @SerializedName("workspaces_info")
        @Expose
        private ArrayList<WorkspacesInfo> workspacesInfo = new ArrayList<>();
        @SerializedName("unread_notification_count")
        @Expose
        private int unread_notification_count;
        @SerializedName("last_notification_id")
        @Expose
        private Long lastNotificationId = 0L;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public ArrayList<WorkspacesInfo> getWorkspacesInfo() {
            return workspacesInfo;
        }

        public void setWorkspacesInfo(ArrayList<WorkspacesInfo> workspacesInfo) {
            this.workspacesInfo = workspacesInfo;
        }

        public int getUnread_notification_count() {
            return unread_notification_count;
        }

        public Long getLastNotificationId() {
            return lastNotificationId;
        }
    }

    public static class UserInfo {
        @SerializedName("access_token")
        @Expose
        private String accessToken;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("user_channel")
        @Expose
        private String userChannel;
        @SerializedName("push_token")
        @Expose
        private String pushToken;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("contact_number")
        @Expose
        private String contactNumber;
        @SerializedName("full_name")
        @Expose
        private String fullName;
        @SerializedName("user_image")
        @Expose
        private String userImage;
        @SerializedName("lpu_access_token")
        @Expose
        private String lpu_access_token;
        @SerializedName("has_google_contacts")
        @Expose
        private boolean hasGoogleContacts;
        @SerializedName("app_update_config")
        @Expose
        private AppUpdateConfig appUpdateConfig;
        @SerializedName("workspace_properties")
        @Expose
        private WorkspaceProperties workspaceProperties = new WorkspaceProperties();

        public String getAccessToken() {
            return accessToken;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserChannel() {
            return userChannel;
        }

        public String getPushToken() {
            return pushToken;
        }

        public String getEmail() {
            return email;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getUserImage() {
            return userImage;
        }

        public String getLpu_access_token() {
            return lpu_access_token;
        }

        public boolean isHasGoogleContacts() {
            return hasGoogleContacts;
        }

        public AppUpdateConfig getAppUpdateConfig() {
            return appUpdateConfig;
        }

        public WorkspaceProperties getWorkspaceProperties() {
            return workspaceProperties;
        }
    }

    public static class AppUpdateConfig {
        @SerializedName("app_update_message")
        @Expose
        private String appUpdateMessage;
        @SerializedName("app_update_text")
        @Expose
        private String appUpdateText;
        @SerializedName("app_link")
        @Expose
        private String appLink;

        public String getAppUpdateMessage() {
            return appUpdateMessage;
        }

        public String getAppUpdateText() {
            return appUpdateText;
        }

        public String getAppLink() {
            return appLink;
        }
    }
}
