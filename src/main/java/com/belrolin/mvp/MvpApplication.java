package com.belrolin.mvp;

import android.app.Application;
import android.content.Context;

/**
 * Hands the application context to the stores (CommonData, ChatDatabase) and the stand-ins.
 */
public class MvpApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
