/*
 * Carries workspace settings that Gson reads from JSON, each field bound to the key in its
 * SerializedName. Five settings are boxed types left null when their key is missing. The
 * create-workspace flag is a primitive that defaults to false. Callers can use the public fields
 * or the getter and setter pairs, which add no logic.
 */
package com.belrolin.mvp.data.model.fcCommon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkspaceProperties {
    @SerializedName("is_old_flow")
    @Expose
    public Boolean isOldFlow;
    @SerializedName("signup_mode")
    @Expose
    public Integer signupMode;
    @SerializedName("conference_link")
    @Expose
    public String conferenceLink;
    @SerializedName("is_white_labelled")
    @Expose
    public Boolean isWhiteLabelled;
    @SerializedName("is_self_chat_enabled")
    @Expose
    public Boolean isSelfChatEnabled;
    /**
     * As a primitive, this flag never holds null, and the initializer keeps it false when the JSON
     * omits the key.
     */
    @SerializedName("is_create_workspace_enabled")
    @Expose
    private boolean isCreateWorkspaceEnabled = false;

    /**
     * Unboxing this result throws when the key was absent from the JSON.
     */
    public Boolean getOldFlow() {
        return isOldFlow;
    }

    public void setOldFlow(Boolean isOldFlow) {
        this.isOldFlow = isOldFlow;
    }

    /**
     * Null when the JSON omitted signup_mode, so check before unboxing to an int.
     */
    public Integer getSignupMode() {
        return signupMode;
    }

    public void setSignupMode(Integer signupMode) {
        this.signupMode = signupMode;
    }

    public String getConferenceLink() {
        return conferenceLink;
    }

    public void setConferenceLink(String conferenceLink) {
        this.conferenceLink = conferenceLink;
    }

    public Boolean getWhiteLabelled() {
        return isWhiteLabelled;
    }

    public void setWhiteLabelled(Boolean isWhiteLabelled) {
        this.isWhiteLabelled = isWhiteLabelled;
    }

    public Boolean getSelfChatEnabled() {
        return isSelfChatEnabled;
    }

    public void setSelfChatEnabled(Boolean isSelfChatEnabled) {
        this.isSelfChatEnabled = isSelfChatEnabled;
    }

    public boolean isCreateWorkspaceEnabled() {
        return isCreateWorkspaceEnabled;
    }

    public void setCreateWorkspaceEnabled(boolean createWorkspaceEnabled) {
        isCreateWorkspaceEnabled = createWorkspaceEnabled;
    }
}
