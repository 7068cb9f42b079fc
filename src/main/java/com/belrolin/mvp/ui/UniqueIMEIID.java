package com.belrolin.mvp.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolin.mvp.MvpApplication;

import java.util.UUID;

/** The device id sent with logins and call signals: made once on this device and kept. */
public class UniqueIMEIID {
    private static final String PREFS = "device_info";
    private static final String DEVICE_ID = "device_id";

    public static synchronized String getUniqueIMEIId(Context context) {
        Context ctx = context != null ? context : MvpApplication.getAppContext();
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }
}
