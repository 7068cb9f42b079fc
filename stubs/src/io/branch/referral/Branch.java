// Stand-in for Branch (io.branch.sdk.android:library), whose link servers can't be reached here. Here: the
// referring params of a session are the query parameters of the link that opened the app (no link: no
// params), handed to the listener on the main thread.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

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
            if (data != null) {
                for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException e) {
            error = new BranchError(e.getMessage());
        }
        BranchError initError = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, initError));
    }
}
