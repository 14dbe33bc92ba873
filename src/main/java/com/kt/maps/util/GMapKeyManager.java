package com.kt.maps.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kt.maps.GMapResultCode;
import com.kt.maps.internal.util.Logger;

/**
 * Holds the app's API key and the result of its check. The key is read from the app's manifest
 * meta-data; the engine's certification may then mark it expired.
 */
public final class GMapKeyManager {

    private static final String TAG = "GMapKeyManager";
    private static final String INFO_KEY_API_KEY = "GMapApiKey";

    /**
     * Made lazily by getInstance, under the class lock.
     */
    private static GMapKeyManager instance;

    /**
     * EMPTY until init runs.
     */
    private GMapResultCode resultCode = GMapResultCode.EMPTY;
    private String apiKey;
    /** Set when init found no key: then there is no key to expire, and the result stays EMPTY. */
    private boolean keyMissing;

    private GMapKeyManager() {
    }

    public static synchronized GMapKeyManager getInstance() {
        if (instance == null) {
            instance = new GMapKeyManager();
        }
        return instance;
    }

    /**
     * Reads the API key from the meta-data entry "GMapApiKey". Without one the result stays EMPTY.
     */
    public void init(Context context) {
        try {
            // Without GET_META_DATA, metaData would be null.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                // getString gives null when the entry is missing or isn't a string.
                apiKey = bundle.getString(INFO_KEY_API_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // apiKey keeps its earlier value, so it is missing unless an earlier init found it.
            Logger.e(TAG, "Couldn't retrieve Application info.");
        }
        // Recomputed on each init, so a later init that finds a key clears an expiry.
        keyMissing = apiKey == null;
        resultCode = keyMissing ? GMapResultCode.EMPTY : GMapResultCode.SUCCESS;
    }

    public GMapResultCode getResultCode() {
        return resultCode;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Called when the engine refuses the key's certification. A key that init found missing stays
     * EMPTY.
     */
    public void setExpire() {
        if (!keyMissing) {
            resultCode = GMapResultCode.EXPIRED;
        }
    }
}
