// Stand-in for Branch (io.branch.sdk.android:library), whose link servers can't be reached here. Here: the
// referring params of a session are the query parameters of the link that opened the app, handed once to
// the listener on the main thread (no link, or its params already handed: no params).
package io.branch.referral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    // The intent whose link was last handed on; a later session of the same intent is not opened by that link
    private static Intent handedIntent;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance() {
        return new Branch();
    }

    public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            if (data != null && activity.getIntent() != handedIntent) {
                handedIntent = activity.getIntent();
                for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException e) {
            error = new BranchError(e.getMessage());
        }
        BranchError initError = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, initError));
    }
}
