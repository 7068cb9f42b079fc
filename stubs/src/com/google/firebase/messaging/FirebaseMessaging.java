// Stand-in for Firebase Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging), whose servers
// can't be reached here. Here: the push token is an id made once on this device (a UUID) and kept in the
// application's SharedPreferences.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.belrolin.mvp.MvpApplication;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = MvpApplication.getAppContext().getSharedPreferences("firebase_messaging", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return new Task<>(token);
    }
}
