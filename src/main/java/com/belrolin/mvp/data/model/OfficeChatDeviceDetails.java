/*
 * Describes the device and app versions as a Gson-mapped object. The OS name, model, manufacturer
 * and OS release are read from android.os.Build when an instance is created. The two app version
 * numbers come from the constructor.
 */
package com.belrolin.mvp.data.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

public class OfficeChatDeviceDetails {
    @SerializedName("android_operating_system")
    private String operating_system = "Android";

    @SerializedName("android_model")
    private String model = android.os.Build.MODEL;

    @SerializedName("android_manufacturer")
    private String manufacturer = android.os.Build.MANUFACTURER;

    @SerializedName("android_app_version")
    private int app_version = 0;

    @SerializedName("android_os_version")
    private String os_version = android.os.Build.VERSION.RELEASE;

    @SerializedName("fugu_app_version")
    private int fugu_app_version;
    private Context context;

    public OfficeChatDeviceDetails(int app_version, int fugu_app_version) {
        this.app_version = app_version;
        this.fugu_app_version = fugu_app_version;
    }

    /**
     * Builds a new instance with the same two version numbers. The device fields are read from
     * Build again rather than copied.
     */
    public OfficeChatDeviceDetails getDeviceDetails() throws PackageManager.NameNotFoundException {
        return new OfficeChatDeviceDetails(app_version, fugu_app_version);
    }
}
