// Stand-in for Firebase Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging), whose servers
// can't be reached here. Here: the push token is an id made once on this device (a UUID) and kept in the
// application's SharedPreferences.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.belrolin.mvp.MvpApplication;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(readOrCreateToken());
    }

    private synchronized String readOrCreateToken() {
        SharedPreferences prefs = MvpApplication.getAppContext().getSharedPreferences(PREFS, 0);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
