package com.belrolin.mvp;

import android.app.NotificationManager;
import android.content.Context;

import com.belrolin.mvp.data.db.ChatDatabase;
import com.belrolin.mvp.fugudatabase.CommonData;
import com.belrolin.mvp.socket.SocketConnection;

public class FuguConfig {
    /** Sign-out of the chat side: socket closed, workspace cache and chat store wiped, notifications gone. */
    public static void clearFuguData(Context context) {
        SocketConnection.INSTANCE.disconnectSocket();
        CommonData.clear();
        ChatDatabase.clear();
        ((NotificationManager) MvpApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
