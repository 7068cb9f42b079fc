/*
 * Gson model of the login reply. data holds the user's info, the workspaces the user belongs to,
 * an unread notification count and the last notification id. Field names are the JSON keys, except
 * userInfo, which is read from user_info.
 */
package com.belrolin.mvp.data.model.fcCommon;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FcCommonResponse {
    public Data data;

    public Data getData() { return data; }

    public static class Data {
        @SerializedName("user_info")
        public UserInfo userInfo;
        /**
         * Gson fills these objects through the implicit no-arg constructor, so keys missing from
         * the JSON keep these defaults: an empty workspace list and a last notification id of 0.
         */
        private ArrayList<WorkspacesInfo> workspaces_info = new ArrayList<>();
        private int unread_notification_count;
        private Long last_notification_id = 0L;

        public UserInfo getUserInfo() { return userInfo; }
        public ArrayList<WorkspacesInfo> getWorkspacesInfo() { return workspaces_info; }
        public void setWorkspacesInfo(ArrayList<WorkspacesInfo> workspaces_info) { this.workspaces_info = workspaces_info; }
        public int getUnread_notification_count() { return unread_notification_count; }
        public Long getLastNotificationId() { return last_notification_id; }
    }

    public static class UserInfo {
        private String access_token;
        private String user_id;
        private String user_channel;
        private String push_token;
        private String email;
        private String contact_number;
        private String full_name;
        private String user_image;
        private String lpu_access_token;
        private boolean has_google_contacts;
        private AppUpdateConfig app_update_config;
        /**
         * Defaults to a new WorkspaceProperties when the key is absent from the JSON.
         */
        private WorkspaceProperties workspace_properties = new WorkspaceProperties();

        public String getAccessToken() { return access_token; }
        public String getUserId() { return user_id; }
        public String getUserChannel() { return user_channel; }
        public String getPushToken() { return push_token; }
        public String getEmail() { return email; }
        public String getContactNumber() { return contact_number; }
        public String getFullName() { return full_name; }
        public String getLpu_access_token() { return lpu_access_token; }
        public boolean isHasGoogleContacts() { return has_google_contacts; }
        public AppUpdateConfig getAppUpdateConfig() { return app_update_config; }
        public WorkspaceProperties getWorkspaceProperties() { return workspace_properties; }
    }

    /**
     * Holds the strings of the app_update_config block; each one is null when its key is absent.
     */
    public static class AppUpdateConfig {
        private String app_update_message;
        private String app_update_text;
        private String app_link;

        public String getAppUpdateMessage() { return app_update_message; }
        public String getAppUpdateText() { return app_update_text; }
        public String getAppLink() { return app_link; }
    }
}
