/*
 * Collects a business name and a workspace slug, filling the slug from the name as the user types,
 * then sends both with device and push-token details to a create-workspace call. On success it
 * restarts the socket connection with the new workspace's user id. It then appends the returned
 * workspace to the cached workspace list in CommonData, makes it the current one, and clears the
 * task to open an invite screen. Validation and server errors are shown as messages and leave the
 * form open.
 */
package com.belrolin.mvp.ui.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.belrolin.mvp.R;
import com.belrolin.mvp.activity.SendInvitesActivity;
import com.belrolin.mvp.data.db.CommonData;
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse;
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo;
import com.belrolin.mvp.data.model.object.ObjectResponse;
import com.belrolin.mvp.data.network.ApiError;
import com.belrolin.mvp.data.network.CommonParams;
import com.belrolin.mvp.data.network.ResponseResolver;
import com.belrolin.mvp.data.network.RestClient;
import com.belrolin.mvp.socket.SocketConnection;
import com.belrolin.mvp.ui.UniqueIMEIID;
import com.belrolin.mvp.ui.base.BaseActivity;
import com.belrolin.mvp.ui.fcinvite.InviteOnboardActivity;
import com.belrolin.mvp.util.Log;
import com.belrolin.mvp.util.ValidationUtil;
import com.belrolin.mvp.utils.FuguUtils;

import java.util.ArrayList;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatButton btnSignUp;
    private EditText etWorkspaceUrl, etBusinessName;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // initViews must run before clickListeners, because btnSignUp stays null until initViews
        // looks it up.
        initViews();
        clickListeners();
    }

    private void initViews() {
        etWorkspaceUrl = findViewById(R.id.etWorksapceUrl);
        etBusinessName = findViewById(R.id.etBusinessName);
        btnSignUp = findViewById(R.id.btnSignUp);


        // Fires on the user's own typing and also on each setText from the business-name watcher
        // below, so the hint follows both kinds of change.
        etWorkspaceUrl.addTextChangedListener(new WorkspaceHintWatcher());

        etWorkspaceUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Parsed as (event non-null, Enter and key down) or IME Done, so a Done action
                // submits even without a key event and a hardware Enter submits once, not on its
                // key up too. Returning false lets the editor's default handling still run.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Going through performClick sends Enter or Done through onClick, so the
                    // keyboard path runs the same validation as a tap.
                    btnSignUp.performClick();
                }
                return false;
            }
        });

        // Focus starts on the business name because the workspace field is normally filled from
        // it.
        etBusinessName.requestFocus();

        // Derive the workspace URL from the business name
        etBusinessName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Lowercases and turns each single space into a hyphen, e.g. "My Shop Co" becomes
                // "my-shop-co" and "A  B" becomes "a--b". Any edit to the business name overwrites
                // what was typed in the workspace field, and the setText call fires WorkspaceHintWatcher.
                String workspace = etBusinessName.getText().toString().toLowerCase().replaceAll(" ", "-");
                etWorkspaceUrl.setText(workspace);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }


    /**
     * Shows the workspace hint only while the field is empty and clears it otherwise. The hint
     * string is read once, when the watcher is built inside initViews.
     */
    private class WorkspaceHintWatcher implements TextWatcher {
        final String etHint = getString(R.string.your_workspace);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, typing "a" sets the hint to null, and deleting back to an empty field
            // restores etHint.
            if (s.length() == 0)
                etWorkspaceUrl.setHint(etHint);
            else
                etWorkspaceUrl.setHint(null);
        }

    }


    private void clickListeners() {
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-out animation after the default back handling finishes this screen.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:

                // Each check uses the trimmed text, so a field holding only spaces is judged as
                // empty input. A failed check shows its message and breaks out without calling the
                // API, and the business name is checked before the workspace.
                if (!ValidationUtil.checkName(etBusinessName.getText().toString().trim())) {
                    showErrorMessage(R.string.error_please_enter_business_name);
                    break;
                }

                if (!ValidationUtil.checkName(etWorkspaceUrl.getText().toString().trim())) {
                    showErrorMessage(R.string.error_please_enter_workspace_url);
                    break;
                } else {
                    apiAddBusiness();
                }
        }
    }


    private void apiAddBusiness() {

        // The loading state starts here, and each of the three callbacks below ends it with
        // hideLoading.
        showLoading();
        // Names are trimmed the same way as in onClick, so the values sent are the ones that
        // passed validation. The domain is a fixed value.
        CommonParams params = new CommonParams.Builder()
                .add("workspace_name", etBusinessName.getText().toString().trim())
                .add("workspace", etWorkspaceUrl.getText().toString().trim())
                .add("token", CommonData.getFcmToken())
                .add("device_id", UniqueIMEIID.getUniqueIMEIId(SignUpActivity.this))
                .add("device_details", CommonData.deviceDetails(SignUpActivity.this))
                .add("domain", "chat.example")
                .build();

        // The access token comes from the cached common response, so CommonData must already hold
        // a signed-in user's data and user info when this runs.
        RestClient.getApiInterface(true).createWorkspace(
                CommonData.getCommonResponse().getData().getUserInfo().getAccessToken(),
                FuguUtils.APP_VERSION,
                "ANDROID",
                params.getMap()).enqueue(new ResponseResolver<ObjectResponse>() {
            @Override
            public void onSuccess(final ObjectResponse response) {
                // The old socket is closed first, so the new connection is opened with the en user
                // id of the workspace that was just created.
                SocketConnection.INSTANCE.disconnectSocket();
                SocketConnection.INSTANCE.initSocketConnection(
                        CommonData.getCommonResponse().getData().getUserInfo().getAccessToken(),
                        response.getData().getEnUserId(),
                        CommonData.getCommonResponse().data.userInfo.getUserId(),
                        CommonData.getCommonResponse().data.userInfo.getUserChannel(),
                        "Create WorkSpace"
                        , false
                        , CommonData.getCommonResponse().data.userInfo.getPushToken());

                // This is the same cached object, changed in place and then stored back through
                // setCommonResponse.
                FcCommonResponse commonResponse = CommonData.getCommonResponse();
                ArrayList<WorkspacesInfo> workspaceList = new ArrayList<>();
                // With existing workspaces, the new one is appended and becomes current at the
                // last index. For example, 2 cached workspaces give a list of 3 and a current
                // position of 2.
                if (CommonData.getCommonResponse().getData().getWorkspacesInfo().size() > 0) {
                    workspaceList.addAll(CommonData.getCommonResponse().getData().getWorkspacesInfo());
                    workspaceList.add(response.getData());
                    commonResponse.getData().setWorkspacesInfo(workspaceList);
                    CommonData.setCommonResponse(commonResponse);
                    CommonData.setCurrentSignedInPosition(CommonData.getCommonResponse().getData().getWorkspacesInfo().size() - 1);

                    hideLoading();
                    Log.i("boolean", Boolean.toString(getIntent().getBooleanExtra("isGoogleSignIn", false)));
                    // After the append this list holds at least two entries, so the
                    // size-equals-one test fails here and this branch always opens
                    // InviteOnboardActivity.
                    if (commonResponse.getData().getUserInfo().isHasGoogleContacts() && commonResponse.getData().getWorkspacesInfo().size() == 1) {
                        startActivity(new Intent(SignUpActivity.this, SendInvitesActivity.class));
                    } else {
                        startActivity(new Intent(SignUpActivity.this, InviteOnboardActivity.class));
                    }
                    // finishAffinity closes this screen and the activities below it in the task,
                    // so back cannot return to sign-up.
                    finishAffinity();
                } else {
                    // With no cached workspaces, the list holds only the new one at position 0.
                    // Its size is then 1, so a user with Google contacts is sent to
                    // SendInvitesActivity.
                    workspaceList.add(response.getData());
                    CommonData.setCurrentSignedInPosition(0);
                    commonResponse.getData().setWorkspacesInfo(workspaceList);
                    CommonData.setCommonResponse(commonResponse);
                    hideLoading();
                    Log.i("boolean", Boolean.toString(getIntent().getBooleanExtra("isGoogleSignIn", false)));
                    if (commonResponse.getData().getUserInfo().isHasGoogleContacts() && commonResponse.getData().getWorkspacesInfo().size() == 1) {
                        startActivity(new Intent(SignUpActivity.this, SendInvitesActivity.class));
                    } else {
                        startActivity(new Intent(SignUpActivity.this, InviteOnboardActivity.class));
                    }
                    finishAffinity();
                }
            }

            @Override
            public void onError(final ApiError error) {
                hideLoading();
                // A server-side error carries its own message, which is shown as is while the form
                // stays open for another try.
                showErrorMessage(error.getMessage());
            }

            @Override
            public void onFailure(final Throwable t) {
                // A transport failure has no server message, so the generic one is shown.
                hideLoading();
                showErrorMessage(com.belrolin.mvp.retrofit.ResponseResolver.GENERIC_ERROR);
            }
        });
    }
}
