package com.belrolin.mvp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolin.mvp.R;
import com.belrolin.mvp.adapter.GroupMembersAdapter;
import com.belrolin.mvp.adapter.GroupSettingsAdapter;
import com.belrolin.mvp.adapter.MessageAdapter;
import com.belrolin.mvp.constant.FuguAppConstant;
import com.belrolin.mvp.data.db.ChatDatabase;
import com.belrolin.mvp.data.db.CommonData;
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse;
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
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A group's information: its name (renamed through a dialog), notification level, deleting the
 * chat, leaving the group, and its members, whom an admin can remove.
 */
public class GroupInformationActivity extends BaseActivity {
    private static final String MANAGE_NOTIFICATIONS = "Manage Notifications";
    // Rows beyond this many members are behind a "View all" placeholder row
    private static final int SHOWN_MEMBERS = 10;

    public Long channelId = -1L;
    public ArrayList<GroupMember> membersList = new ArrayList<>();
    public GroupMembersAdapter membersAdapter;
    public TextView tvParticipants;
    public String notificationLevel = FuguAppConstant.NOTIFICATION_LEVEL.ALL_MESSAGES.toString();
    public List<GroupSettingsAdapter.GroupSetting> groupSettingList = new ArrayList<>();
    public GroupSettingsAdapter groupSettingsAdapter;
    public WorkspacesInfo workspaceInfo;

    private TextView tvGroupName;
    private String groupName = "";
    private FuguConversation conversation;
    private boolean isAdmin;

    // Members added to this group elsewhere: the list is fetched again
    private final BroadcastReceiver userAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
        try {
            conversation = new Gson().fromJson(getIntent().getStringExtra("conversation"), FuguConversation.class);
        } catch (Exception e) {
            conversation = null;
        }
        if (conversation == null) {
            conversation = new FuguConversation();
        }
        FcCommonResponse commonResponse = CommonData.getCommonResponse();
        if (commonResponse == null || commonResponse.getData() == null
                || commonResponse.getData().getWorkspacesInfo().isEmpty()) {
            finish();
            return;
        }
        ArrayList<WorkspacesInfo> workspaces = commonResponse.getData().getWorkspacesInfo();
        int position = Math.max(0, Math.min(CommonData.getCurrentSignedInPosition(), workspaces.size() - 1));
        for (int i = 0; i < workspaces.size(); i++) {
            if (conversation.getUserId() != null && conversation.getUserId().equals(workspaces.get(i).getUserId())) {
                position = i;
            }
        }
        workspaceInfo = workspaces.get(position);

        if (getSupportActionBar() != null) {
            setTitle(R.string.group_info);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tvGroupName = findViewById(R.id.tvGroupName);
        tvParticipants = findViewById(R.id.tvParticipants);
        groupName = conversation.getLabel() == null ? "" : conversation.getLabel();
        tvGroupName.setText(groupName);
        findViewById(R.id.tvEditName).setOnClickListener(v -> showEditNameDialog());

        groupSettingList.add(new GroupSettingsAdapter.GroupSetting(MANAGE_NOTIFICATIONS, levelText(notificationLevel), false, false));
        groupSettingList.add(new GroupSettingsAdapter.GroupSetting("Delete chat", "Clears this chat's messages for you", true, true));
        groupSettingList.add(new GroupSettingsAdapter.GroupSetting("Leave group", "", true, true));
        groupSettingsAdapter = new GroupSettingsAdapter(groupSettingList, this::onSettingClick);
        RecyclerView rvSettings = findViewById(R.id.rvSettings);
        rvSettings.setLayoutManager(new LinearLayoutManager(this));
        rvSettings.setAdapter(groupSettingsAdapter);

        long myUserId = workspaceInfo.getUserId() == null ? -1L : workspaceInfo.getUserId();
        membersAdapter = new GroupMembersAdapter(myUserId, this::onMemberClick);
        RecyclerView rvMembers = findViewById(R.id.rvMembers);
        rvMembers.setLayoutManager(new LinearLayoutManager(this));
        rvMembers.setAdapter(membersAdapter);

        LocalBroadcastManager.getInstance(this).registerReceiver(userAddedReceiver, new IntentFilter("user_added_intent"));
        apiGetGroupInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        unregisterRecievers();
        super.onDestroy();
    }

    void unregisterRecievers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userAddedReceiver);
    }

    private CommonParams.Builder params() {
        return new CommonParams.Builder()
                .add("en_user_id", workspaceInfo.getEnUserId())
                .add("channel_id", channelId);
    }

    private void apiGetGroupInfo() {
        RestClient.getApiInterface().getGroupInfo(workspaceInfo.getFuguSecretKey(), 1, 351, params().build().getMap())
                .enqueue(new ResponseResolver<GroupInfoResponse>(this, membersList.isEmpty(), true) {
                    @Override
                    public void success(GroupInfoResponse groupInfoResponse) {
                        GroupInfoResponse.Data data = groupInfoResponse.getData();
                        if (data == null) {
                            return;
                        }
                        if (data.getCustomLabel() != null) {
                            groupName = data.getCustomLabel();
                            tvGroupName.setText(groupName);
                        }
                        if (data.getNotification() != null) {
                            notificationLevel = data.getNotification();
                            groupSettingList.set(0, new GroupSettingsAdapter.GroupSetting(MANAGE_NOTIFICATIONS,
                                    levelText(notificationLevel), false, false));
                            groupSettingsAdapter.notifyDataSetChanged();
                        }
                        ArrayList<GroupMember> members = data.getChatMembers();
                        String role = workspaceInfo.getRole();
                        isAdmin = "OWNER".equals(role) || "ADMIN".equals(role);
                        for (GroupMember member : members) {
                            if (member.getUserId() != null && member.getUserId().equals(workspaceInfo.getUserId())
                                    && "ADMIN".equals(member.getRole())) {
                                isAdmin = true;
                            }
                        }
                        membersList = new ArrayList<>(members);
                        if (membersList.size() > SHOWN_MEMBERS) {
                            membersList.add(SHOWN_MEMBERS, new GroupMember("", -1L, "", "", "", "", 1));
                        }
                        membersAdapter.updateList(membersList);
                        membersAdapter.notifyDataSetChanged();
                        com.belrolin.mvp.fugudatabase.CommonData.setGroupMembers(membersList);
                        tvParticipants.setText(members.size() + " members");
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    private void onSettingClick(int position) {
        GroupSettingsAdapter.GroupSetting setting = groupSettingList.get(position);
        Runnable action;
        if (position == 0) {
            action = this::showNotificationLevelDialog;
        } else if (position == 1) {
            action = () -> RestClient.getApiInterface()
                    .clearChatHistory(workspaceInfo.getFuguSecretKey(), 1, 351, params().build().getMap())
                    .enqueue(new DeleteChatResolver(this));
        } else {
            action = () -> RestClient.getApiInterface()
                    .leaveGroup(workspaceInfo.getFuguSecretKey(), 1, 351, params().build().getMap())
                    .enqueue(new LeaveGroupResolver(this));
        }
        if (setting.getNeedsConfirmation()) {
            new AlertDialog.Builder(this)
                    .setMessage(setting.getTitle() + "?")
                    .setPositiveButton("Yes", (dialog, which) -> action.run())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            action.run();
        }
    }

    private static String levelText(String level) {
        if (FuguAppConstant.NOTIFICATION_LEVEL.ALL_MENTIONS.toString().equals(level)) {
            return "Mentions only";
        } else if (FuguAppConstant.NOTIFICATION_LEVEL.ALL_MESSAGES.toString().equals(level)) {
            return "All messages";
        }
        return "Direct mentions only";
    }

    private void showNotificationLevelDialog() {
        final FuguAppConstant.NOTIFICATION_LEVEL[] levels = FuguAppConstant.NOTIFICATION_LEVEL.values();
        String[] labels = new String[levels.length];
        int checked = 0;
        for (int i = 0; i < levels.length; i++) {
            labels[i] = levelText(levels[i].toString());
            if (levels[i].toString().equals(notificationLevel)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(MANAGE_NOTIFICATIONS)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (!levels[which].toString().equals(notificationLevel)) {
                        apiChangeNotificationLevel(levels[which].toString());
                    }
                })
                .show();
    }

    private void apiChangeNotificationLevel(final String level) {
        RestClient.getApiInterface().changeNotificationLevel(workspaceInfo.getFuguSecretKey(), 1, 351,
                        params().add("notification_level", level).build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        new NotificationSettingsThread(GroupInformationActivity.this, level).start();
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    // index is the member's place in membersList, placeholder row included
    private void onMemberClick(int index) {
        final GroupMember member = membersList.get(index);
        if (!isAdmin || member.getUserId() == null || member.getUserId() == -1L
                || member.getUserId().equals(workspaceInfo.getUserId())) {
            return;
        }
        int placeholder = -1;
        for (int i = 0; i < membersList.size(); i++) {
            if (membersList.get(i).getUserId() != null && membersList.get(i).getUserId() == -1L) {
                placeholder = i;
            }
        }
        // RemoveMemberResolver removes the position from the list without the placeholder
        final int position = placeholder >= 0 && placeholder < index ? index - 1 : index;
        new AlertDialog.Builder(this)
                .setMessage("Remove " + member.getFullName() + " from the group?")
                .setPositiveButton("Remove", (dialog, which) -> {
                    ArrayList<Long> userIds = new ArrayList<>();
                    userIds.add(member.getUserId());
                    RestClient.getApiInterface().removeMember(workspaceInfo.getFuguSecretKey(), 1, 351,
                                    params().add("user_ids_to_remove", userIds).build().getMap())
                            .enqueue(new RemoveMemberResolver(this, position));
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showEditNameDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_group_name);
        EditText etGroupName = dialog.findViewById(R.id.etGroupName);
        AppCompatButton btnSave = dialog.findViewById(R.id.btnSave);
        AppCompatButton btnCancel = dialog.findViewById(R.id.btnCancel);
        etGroupName.setText(groupName);
        etGroupName.setSelection(etGroupName.getText().length());
        etGroupName.addTextChangedListener(new GroupNameTextWatcher(groupName, btnSave, this, dialog, etGroupName));
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void editGroupName(final String name) {
        RestClient.getApiInterface().editGroupName(workspaceInfo.getFuguSecretKey(), 1, 351,
                        params().add("custom_label", name).build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        groupName = name;
                        tvGroupName.setText(name);
                        conversation.setLabel(name);
                        LinkedHashMap<Long, FuguConversation> conversationMap =
                                ChatDatabase.getConversationMap(workspaceInfo.getFuguSecretKey());
                        FuguConversation cached = conversationMap.get(channelId);
                        if (cached != null) {
                            cached.setLabel(name);
                            ChatDatabase.setConversationMap(conversationMap, workspaceInfo.getFuguSecretKey());
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /** Deletes the channel's files from each of the app's file folders. */
    public void getFromSdcardAndDelete(Long channelId) {
        for (FuguAppConstant.FileType fileType : FuguAppConstant.FileType.values()) {
            deleteRecursively(MessageAdapter.getFileDirectory(this, fileType, channelId));
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
