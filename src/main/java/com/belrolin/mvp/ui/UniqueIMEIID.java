package com.belrolin.mvp.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolin.mvp.MvpApplication;

import java.util.UUID;

/** The device id sent with logins and call signals: made once on this device and kept. */
public class UniqueIMEIID {
    public static synchronized String getUniqueIMEIId(Context context) {
        SharedPreferences prefs = MvpApplication.getAppContext().getSharedPreferences("device_info", Context.MODE_PRIVATE);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
        return prefs.getString("device_id", null);
    }
}
