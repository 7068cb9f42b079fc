/*
 * Gson model of one workspace the user belongs to: its secret key, the user's ids there, its name,
 * role, business and workspace ids, and a trial flag. HomeFragment matches workspaces by the
 * secret key.
 */
package com.belrolin.mvp.data.model.fcCommon;

public class WorkspacesInfo {
    private String fugu_secret_key;
    private Long user_id;
    private String en_user_id;
    private String workspace_name;
    private String workspace;
    private String role;
    /**
     * New UserProperties and Config objects are the defaults when the JSON lacks those keys.
     */
    private UserProperties user_properties = new UserProperties();
    private Config config = new Config();
    private Integer business_id;
    private Integer workspace_id;
    private boolean trial_expired;

    public String getFuguSecretKey() { return fugu_secret_key; }
    public Long getUserId() { return user_id; }
    public void setUserId(Long user_id) { this.user_id = user_id; }
    public String getEnUserId() { return en_user_id; }
    public void setEnUserId(String en_user_id) { this.en_user_id = en_user_id; }
    public String getWorkspaceName() { return workspace_name; }
    public String getRole() { return role; }
    public UserProperties getUserProperties() { return user_properties; }
    public Config getConfig() { return config; }
    public Integer getBusinessId() { return business_id; }
    public Integer getWorkspaceId() { return workspace_id; }
    public boolean isTrialExpired() { return trial_expired; }

    public static class Config {
        /**
         * Kept as a raw string, "[]" when the key is absent; it is not parsed here.
         */
        private String enable_create_group = "[]";

        public String getEnableCreateGroup() { return enable_create_group; }
    }
}
