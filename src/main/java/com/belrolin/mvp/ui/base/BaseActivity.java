/*
 * Base screen for the app's activities. It owns an optional blocking loading dialog, builds alert
 * dialogs for errors and choices, and reads the stored login in CommonData to find the current
 * workspace. While resumed it listens for the local "deactivate_user_intent" broadcast. On receipt
 * it drops that workspace from the stored login, and if none is left it opens YourSpacesActivity
 * and closes the task. onDestroy dismisses any loading dialog still showing.
 */
package com.belrolin.mvp.ui.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belrolin.mvp.R;
import com.belrolin.mvp.data.db.CommonData;
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse;
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo;
import com.belrolin.mvp.ui.yourspaces.YourSpacesActivity;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null while no loading dialog shows, so two showLoading calls share one dialog and one
     * hideLoading dismisses it.
     */
    private AlertDialog loadingDialog;
    /**
     * Per activity instance, so the trial dialog appears at most once for each screen.
     */
    private boolean trialShown;

    /**
     * Order matters: the workspace is removed and saved before deactivatedUser checks whether any
     * remain.
     */
    private final BroadcastReceiver deactivateUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            removeWorkspace(intent.getStringExtra("app_secret_key"));
            deactivatedUser();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so only the screen in front reacts
        // to a deactivation.
        LocalBroadcastManager.getInstance(this).registerReceiver(deactivateUserReceiver,
                new IntentFilter("deactivate_user_intent"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deactivateUserReceiver);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    public static WorkspacesInfo currentWorkspace() {
        FcCommonResponse response = CommonData.getCommonResponse();
        if (response == null || response.getData() == null) {
            return null;
        }
        ArrayList<WorkspacesInfo> workspaces = response.getData().getWorkspacesInfo();
        int position = CommonData.getCurrentSignedInPosition();
        // A stored position past the end of the list yields null rather than an exception.
        return position < workspaces.size() ? workspaces.get(position) : null;
    }

    // The workspace in which the user has this id (a conversation's user), else the signed-in one.
    public static WorkspacesInfo workspaceOf(Long userId) {
        // Needs a stored login with data and at least one workspace; a null userId matches nothing
        // and falls through.
        ArrayList<WorkspacesInfo> workspaces = CommonData.getCommonResponse().getData().getWorkspacesInfo();
        for (WorkspacesInfo workspace : workspaces) {
            if (userId != null && userId.equals(workspace.getUserId())) {
                return workspace;
            }
        }
        // Clamps the stored position into range: with 3 workspaces, position 5 picks index 2 and
        // position -1 picks index 0.
        return workspaces.get(Math.max(0, Math.min(CommonData.getCurrentSignedInPosition(), workspaces.size() - 1)));
    }

    // The plain screens: one button in the middle.
    protected void showButton(int text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setId(R.id.btnContinue);
        button.setText(text);
        button.setOnClickListener(onClick);
        FrameLayout layout = new FrameLayout(this);
        // -2 is LayoutParams.WRAP_CONTENT, so the button keeps its natural size, centred in the
        // frame.
        layout.addView(button, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(layout);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // Not cancelable, so back presses and outside taps leave it; only hideLoading
            // dismisses it.
            loadingDialog = new AlertDialog.Builder(this).setView(new ProgressBar(this)).setCancelable(false).show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so the next showLoading builds a fresh dialog.
            loadingDialog = null;
        }
    }

    public void showErrorMessage(int resId) {
        showErrorMessage(getString(resId));
    }

    public void showErrorMessage(String message) {
        showErrorMessage(message, null);
    }

    /**
     * One OK button; onOk runs when it is tapped, and nothing runs if it is null.
     */
    public void showErrorMessage(String message, Runnable onOk) {
        showErrorMessage(message, onOk, null, "OK", null);
    }

    // Exactly one of the two callbacks runs per dialog; without negativeText there is one button.
    public void showErrorMessage(String message, Runnable onPositive, Runnable onNegative,
                                 String positiveText, String negativeText) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, (dialog, which) -> run(onPositive))
                .setNegativeButton(negativeText, (dialog, which) -> run(onNegative))
                .show();
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public boolean isNetworkConnected() {
        // getActiveNetworkInfo is null when there is no active network, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The licence check: the login response says per workspace whether its trial has ended.
    public void onTrailExpired() {
        WorkspacesInfo workspace = currentWorkspace();
        // The Exit button runs finishAffinity, closing this activity and those below it in the
        // task that share its affinity.
        if (workspace != null && workspace.isTrialExpired() && !trialShown) {
            trialShown = true;
            showErrorMessage("The trial of " + workspace.getWorkspaceName() + " has expired.",
                    this::finishAffinity, null, "Exit", null);
        }
    }

    // Called after the deactivated workspace has been dropped from the stored login.
    public void deactivatedUser() {
        FcCommonResponse response = CommonData.getCommonResponse();
        // Only an emptied workspace list leads away; while any workspace remains the screen stays.
        if (response != null && response.getData().getWorkspacesInfo().isEmpty()) {
            startActivity(new Intent(this, YourSpacesActivity.class));
            finishAffinity();
        }
    }

    // In the foreground DeactivateUserNotification leaves the stored login alone, so the workspace is
    // removed here; the signed-in position keeps its workspace (the first one if it was removed).
    private void removeWorkspace(String appSecretKey) {
        FcCommonResponse response = CommonData.getCommonResponse();
        if (response == null) {
            return;
        }
        ArrayList<WorkspacesInfo> workspaces = response.getData().getWorkspacesInfo();
        int position = CommonData.getCurrentSignedInPosition();
        for (int i = 0; i < workspaces.size(); i++) {
            // A null key matches nothing, and only the first matching workspace is removed.
            if (workspaces.get(i).getFuguSecretKey().equals(appSecretKey)) {
                workspaces.remove(i);
                CommonData.setCommonResponse(response);
                // Example with position 2: removing index 2 gives 0, removing index 0 gives 1, and
                // removing index 3 leaves 2.
                CommonData.setCurrentSignedInPosition(i == position ? 0 : i < position ? position - 1 : position);
                return;
            }
        }
    }
}
