/*
 * Shows a group channel's name, settings and members, and calls the server for each action on
 * them. apiGetGroupInfo fills the name, notification level, member list and admin flag; setting
 * and member rows call back into onSettingClick and onMemberClick, which confirm in a dialog and
 * hand the reply to separate resolver classes. Past 10 members a placeholder row sits at index 10,
 * so row indexes after it are shifted by one when passed on. A local "user_added_intent" broadcast
 * for this channel triggers a refetch until the screen is destroyed.
 */
package com.belrolin.mvp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolin.mvp.R;
import com.belrolin.mvp.adapter.GroupMembersAdapter;
import com.belrolin.mvp.adapter.GroupSettingsAdapter;
import com.belrolin.mvp.adapter.MessageAdapter;
import com.belrolin.mvp.constant.FuguAppConstant;
import com.belrolin.mvp.data.db.CommonData;
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo;
import com.belrolin.mvp.model.FuguConversation;
import com.belrolin.mvp.model.GroupInfoResponse;
import com.belrolin.mvp.model.GroupMember;
import com.belrolin.mvp.retrofit.APIError;
import com.belrolin.mvp.retrofit.CommonParams;
import com.belrolin.mvp.retrofit.CommonResponse;
import com.belrolin.mvp.retrofit.ResponseResolver;
import com.belrolin.mvp.retrofit.RestClient;
import com.belrolin.mvp.ui.base.BaseActivity;
import com.belrolin.mvp.utils.FuguUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.io.FilesKt;

/**
 * A group's information: its name (renamed through a dialog), notification level, deleting the
 * chat, leaving the group, and its members, whom an admin can remove.
 */
public class GroupInformationActivity extends BaseActivity {
    /**
     * -1 when the intent carries no channel id.
     */
    public Long channelId;
    public ArrayList<GroupMember> membersList = new ArrayList<>();
    public GroupMembersAdapter membersAdapter;
    public TextView tvParticipants;
    /**
     * All messages until the server's reply sets the real level.
     */
    public String notificationLevel = FuguAppConstant.NOTIFICATION_LEVEL.ALL_MESSAGES.toString();
    /**
     * Three fixed rows: 0 notifications, 1 delete chat, 2 leave group; onSettingClick depends on
     * these positions.
     */
    public List<GroupSettingsAdapter.GroupSetting> groupSettingList = new ArrayList<>();
    public GroupSettingsAdapter groupSettingsAdapter;
    public WorkspacesInfo workspaceInfo;

    private TextView tvGroupName;
    /**
     * False until group info arrives, so no member can be removed before then.
     */
    private boolean isAdmin;

    // Members added to this group elsewhere: the list is fetched again
    private final BroadcastReceiver userAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -2 default never equals the -1 channel default, so a broadcast without
            // channel_id never matches.
            if (channelId == intent.getLongExtra("channel_id", -2L)) {
                apiGetGroupInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_information);
        channelId = getIntent().getLongExtra("channel_id", -1L);
        FuguConversation conversation = new Gson().fromJson(getIntent().getStringExtra("conversation"), FuguConversation.class);
        workspaceInfo = workspaceOf(conversation.getUserId());
        setTitle(R.string.group_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvGroupName = findViewById(R.id.tvGroupName);
        tvParticipants = findViewById(R.id.tvParticipants);
        tvGroupName.setText(conversation.getLabel());
        findViewById(R.id.tvEditName).setOnClickListener(v -> showEditNameDialog());

        // Its text is replaced once the server reports the group's level.
        groupSettingList.add(new GroupSettingsAdapter.GroupSetting("Manage Notifications", levelText(notificationLevel), false, false));
        groupSettingList.add(new GroupSettingsAdapter.GroupSetting("Delete chat", "", true, true));
        groupSettingList.add(new GroupSettingsAdapter.GroupSetting("Leave group", "", true, true));
        groupSettingsAdapter = new GroupSettingsAdapter(groupSettingList, this::onSettingClick);
        RecyclerView rvSettings = findViewById(R.id.rvSettings);
        rvSettings.setLayoutManager(new LinearLayoutManager(this));
        rvSettings.setAdapter(groupSettingsAdapter);

        membersAdapter = new GroupMembersAdapter(workspaceInfo.getUserId(), this::onMemberClick);
        RecyclerView rvMembers = findViewById(R.id.rvMembers);
        rvMembers.setLayoutManager(new LinearLayoutManager(this));
        rvMembers.setAdapter(membersAdapter);

        // Unregistered in onDestroy through unregisterReceivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(userAddedReceiver, new IntentFilter("user_added_intent"));
        apiGetGroupInfo();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userAddedReceiver);
    }

    private CommonParams.Builder params() {
        return new CommonParams.Builder().add("en_user_id", workspaceInfo.getEnUserId()).add("channel_id", channelId);
    }

    private void apiGetGroupInfo() {
        RestClient.getApiInterface().getGroupInfo(workspaceInfo.getFuguSecretKey(), 1, FuguUtils.APP_VERSION, params().build().getMap())
                .enqueue(new ResponseResolver<GroupInfoResponse>(this, membersList.isEmpty(), true) {
                    @Override
                    public void success(GroupInfoResponse groupInfoResponse) {
                        GroupInfoResponse.Data data = groupInfoResponse.getData();
                        tvGroupName.setText(data.getCustomLabel());
                        notificationLevel = data.getNotification();
                        groupSettingList.set(0, new GroupSettingsAdapter.GroupSetting("Manage Notifications",
                                levelText(notificationLevel), false, false));
                        groupSettingsAdapter.notifyDataSetChanged();
                        ArrayList<GroupMember> members = data.getChatMembers();
                        String role = workspaceInfo.getRole();
                        // Admin when the workspace role is OWNER or ADMIN, or when the user's own
                        // member entry has role ADMIN; e.g. workspace role USER with member role
                        // ADMIN gives admin.
                        isAdmin = "OWNER".equals(role) || "ADMIN".equals(role);
                        for (GroupMember member : members) {
                            // With |= the flag stays true once any check sets it.
                            isAdmin |= member.getUserId().equals(workspaceInfo.getUserId()) && "ADMIN".equals(member.getRole());
                        }
                        membersList = new ArrayList<>(members);
                        // Rows beyond 10 members are behind a "View all" placeholder row, as RemoveMemberResolver keeps it
                        if (membersList.size() > 10) {
                            membersList.add(10, new GroupMember("", -1L, "", "", "", "", 1));
                        }
                        membersAdapter.updateList(membersList);
                        membersAdapter.notifyDataSetChanged();
                        // The stored list includes the placeholder row.
                        com.belrolin.mvp.fugudatabase.CommonData.setGroupMembers(membersList);
                        // Counts the server's members, not rows, so the placeholder is not
                        // counted.
                        tvParticipants.setText(members.size() + " members");
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    private void onSettingClick(int position) {
        GroupSettingsAdapter.GroupSetting setting = groupSettingList.get(position);
        // Row 0 opens the level picker directly; rows 1 and 2 need a yes, and the row title forms
        // the question, e.g. "Leave group?".
        if (position == 0) {
            showNotificationLevelDialog();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(setting.getTitle() + "?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    if (position == 1) {
                        RestClient.getApiInterface().clearChatHistory(workspaceInfo.getFuguSecretKey(), 1, FuguUtils.APP_VERSION, params().build().getMap())
                                .enqueue(new DeleteChatResolver(this));
                    } else {
                        RestClient.getApiInterface().leaveGroup(workspaceInfo.getFuguSecretKey(), 1, FuguUtils.APP_VERSION, params().build().getMap())
                                .enqueue(new LeaveGroupResolver(this));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * ALL_MENTIONS shows as "Mentions only", ALL_MESSAGES as "All messages", and any other value,
     * null included, as "Direct mentions only".
     */
    private static String levelText(String level) {
        if (FuguAppConstant.NOTIFICATION_LEVEL.ALL_MENTIONS.toString().equals(level)) {
            return "Mentions only";
        }
        return FuguAppConstant.NOTIFICATION_LEVEL.ALL_MESSAGES.toString().equals(level) ? "All messages" : "Direct mentions only";
    }

    private void showNotificationLevelDialog() {
        // Labels follow enum order, so the picked index maps back to the level sent to the server.
        FuguAppConstant.NOTIFICATION_LEVEL[] levels = FuguAppConstant.NOTIFICATION_LEVEL.values();
        String[] labels = new String[levels.length];
        for (int i = 0; i < levels.length; i++) {
            labels[i] = levelText(levels[i].toString());
        }
        new AlertDialog.Builder(this).setItems(labels, (dialog, which) ->
                RestClient.getApiInterface().changeNotificationLevel(workspaceInfo.getFuguSecretKey(), 1, FuguUtils.APP_VERSION,
                                params().add("notification_level", levels[which].toString()).build().getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                            @Override
                            public void success(CommonResponse commonResponse) {
                                // After the server accepts, NotificationSettingsThread is started
                                // with the new level; the settings row itself is not changed here.
                                new NotificationSettingsThread(GroupInformationActivity.this, levels[which].toString()).start();
                            }

                            @Override
                            public void failure(APIError error) {
                            }
                        })).show();
    }

    // index is the member's place in membersList, placeholder row included
    private void onMemberClick(int index) {
        GroupMember member = membersList.get(index);
        // Non-admins and the user's own row do nothing.
        if (!isAdmin || member.getUserId().equals(workspaceInfo.getUserId())) {
            return;
        }
        // RemoveMemberResolver removes the position from the list without the placeholder (at 10)
        int position = index > 10 ? index - 1 : index;
        new AlertDialog.Builder(this)
                .setMessage("Remove " + member.getFullName() + " from the group?")
                .setPositiveButton("Remove", (dialog, which) ->
                        RestClient.getApiInterface().removeMember(workspaceInfo.getFuguSecretKey(), 1, FuguUtils.APP_VERSION,
                                        params().add("user_ids_to_remove", Collections.singletonList(member.getUserId())).build().getMap())
                                .enqueue(new RemoveMemberResolver(this, position)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showEditNameDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_group_name);
        EditText etGroupName = dialog.findViewById(R.id.etGroupName);
        String groupName = tvGroupName.getText().toString();
        etGroupName.setText(groupName);
        // The current name fills the field and is handed to the watcher together with the save
        // button and the dialog.
        etGroupName.addTextChangedListener(new GroupNameTextWatcher(groupName, dialog.findViewById(R.id.btnSave), this, dialog, etGroupName));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The shown name changes only after the server accepts the new one.
     */
    public void editGroupName(String name) {
        RestClient.getApiInterface().editGroupName(workspaceInfo.getFuguSecretKey(), 1, FuguUtils.APP_VERSION,
                        params().add("custom_label", name).build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        tvGroupName.setText(name);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /** Deletes the channel's files from each of the app's file folders. */
    public void getFromSdcardAndDelete(Long channelId) {
        // Each FileType has its own folder per channel; every one is removed with its contents.
        for (FuguAppConstant.FileType fileType : FuguAppConstant.FileType.values()) {
            FilesKt.deleteRecursively(MessageAdapter.getFileDirectory(this, fileType, channelId));
        }
    }
}
