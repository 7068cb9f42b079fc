package com.belrolin.mvp.ui.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrolin.mvp.data.db.CommonData;
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse;
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo;
import com.belrolin.mvp.ui.yourspaces.YourSpacesActivity;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    private AlertDialog loadingDialog;
    private AlertDialog trialDialog;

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

    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(this));
        TextView text = new TextView(this);
        text.setText("Loading...");
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        loadingDialog = new AlertDialog.Builder(this)
                .setView(layout)
                .setCancelable(false)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void showErrorMessage(int resId) {
        showErrorMessage(getString(resId));
    }

    public void showErrorMessage(String message) {
        showErrorMessage(message, null);
    }

    public void showErrorMessage(String message, final Runnable onOk) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .show();
    }

    // Exactly one of the two callbacks runs per dialog.
    public void showErrorMessage(String message, final Runnable onPositive, final Runnable onNegative,
                                 String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    dialog.dismiss();
                    onPositive.run();
                });
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                dialog.dismiss();
                onNegative.run();
            });
        }
        builder.show();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // The licence check: the login response says per workspace whether its trial has ended.
    public void onTrailExpired() {
        FcCommonResponse response = CommonData.getCommonResponse();
        if (response == null || response.getData() == null) {
            return;
        }
        ArrayList<WorkspacesInfo> workspaces = response.getData().getWorkspacesInfo();
        int position = CommonData.getCurrentSignedInPosition();
        if (position >= workspaces.size() || !workspaces.get(position).isTrialExpired()) {
            return;
        }
        if (trialDialog != null && trialDialog.isShowing()) {
            return;
        }
        trialDialog = new AlertDialog.Builder(this)
                .setTitle("Trial expired")
                .setMessage("The trial of " + workspaces.get(position).getWorkspaceName()
                        + " has expired. Please contact the workspace owner.")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> finishAffinity())
                .create();
        trialDialog.setCanceledOnTouchOutside(false);
        trialDialog.show();
    }

    // Called after the deactivated workspace has been dropped from the stored login.
    public void deactivatedUser() {
        FcCommonResponse response = CommonData.getCommonResponse();
        if (response != null && response.getData().getWorkspacesInfo().isEmpty()) {
            startActivity(new Intent(this, YourSpacesActivity.class));
            finishAffinity();
        }
    }

    // The push arrives while the app is in the foreground, where DeactivateUserNotification leaves
    // the stored login alone, so the workspace is removed here. The signed-in position keeps
    // pointing at the same workspace, or at the first one when that was the removed one.
    private void removeWorkspace(String appSecretKey) {
        FcCommonResponse response = CommonData.getCommonResponse();
        if (response == null || appSecretKey == null) {
            return;
        }
        ArrayList<WorkspacesInfo> workspaces = response.getData().getWorkspacesInfo();
        int position = CommonData.getCurrentSignedInPosition();
        for (int i = 0; i < workspaces.size(); i++) {
            if (appSecretKey.equals(workspaces.get(i).getFuguSecretKey())) {
                workspaces.remove(i);
                CommonData.setCommonResponse(response);
                if (i == position) {
                    CommonData.setCurrentSignedInPosition(0);
                } else if (i < position) {
                    CommonData.setCurrentSignedInPosition(position - 1);
                }
                return;
            }
        }
    }
}
