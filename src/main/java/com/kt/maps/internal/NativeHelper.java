/*
 * Turns a file path into a three-number descriptor (file descriptor, start offset, length) for the
 * native engine. Paths that begin with "__res__/" are looked up as app resources by type and name,
 * and all other paths are opened from assets. Both routes end in the private AssetFileDescriptor
 * overload, which detaches the descriptor. Every lookup reads the static context, so setContext
 * must run first; NativeManager's constructor does this. Failures are logged and return an empty
 * array instead of throwing.
 */
package com.kt.maps.internal;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.kt.maps.internal.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 엔진 헬퍼
 */
public final class NativeHelper {

    private static final String TAG = "NativeHelper";
    /**
     * The trailing slash is part of the prefix, so a path that is just "__res__" is treated as an
     * asset name.
     */
    private static final String RESOURCE = "__res__/";
    private static final String DATA_DIR = File.separator + "telos";

    /**
     * A single static context is shared by all lookups, and each lookup dereferences it.
     */
    private static Context sContext = null;

    public static void setContext(Context context) {
        // Keeping the application context rather than the Activity means this static field does
        // not hold on to an Activity after it is destroyed.
        sContext = context.getApplicationContext();
    }

    /**
     * Every failure path returns this one zero-length array, so callers can tell failure (length
     * 0) from success (length 3).
     */
    private static long[] EMPTY_ARRAY_LONG = new long[0];

    /**
     * assets 또는 resources의 파일의 {@link AssetFileDescriptor}를 라이브러리에 전달하기 위함
     *
     * @param fullname : assets의 파일 path 또는 "__res__/"로 시작하는 resources의 파일 path
     *                 예:  "asset/main/file/icon-svg.json" 또는 "__res__/xml/icon_svg.json"
     * @return long[] : [fd, startOffset, length]
     */
    public static long[] getFileDescriptor(String fullname) {
        if (fullname == null) {
            Logger.e(TAG, "getFileDescriptor error: path is null");
            return EMPTY_ARRAY_LONG;
        }
        // "__res__/xml/icon_svg.json" takes the resource branch, while
        // "asset/main/file/icon-svg.json" is opened from assets.
        if (fullname.startsWith(RESOURCE)) {
            return getFileDescriptorFromRes(fullname);
        }
        return getFileDescriptorFromAsset(fullname);
    }

    public static long[] getFileDescriptorFromAsset(String fullname) {
        try {
            AssetManager assetManager = sContext.getResources().getAssets();
            // openFd works only on assets stored uncompressed in the APK; a missing or compressed
            // asset raises IOException and yields the empty array.
            AssetFileDescriptor assetFd = assetManager.openFd(fullname);
            if (assetFd == null) {
                Logger.e(TAG, "getFileDescription error: assetPath: {}", fullname);
                return EMPTY_ARRAY_LONG;
            }
            return getFileDescriptorFromAsset(assetFd);
        } catch (IOException e) {
            Logger.e(TAG, "getFileDescription error: assetPath:  {}", fullname);
            return EMPTY_ARRAY_LONG;
        }
    }

    public static long[] getFileDescriptorFromRes(String fullname) {
        if (fullname == null) {
            Logger.e(TAG, "resource file path is null");
            return EMPTY_ARRAY_LONG;
        }

        // The limit of 3 keeps any further slashes in the last part, so
        // "__res__/xml/icon_svg.json" gives ["__res__", "xml", "icon_svg.json"]. A path such as
        // "__res__/icon.json" has only two parts and is rejected.
        String[] path = fullname.split("/", 3); // __res__/{type}/{resourceName}.{extension}
        if (path.length != 3) {
            Logger.e(TAG, "resource file path check: {}", fullname);
            return EMPTY_ARRAY_LONG;
        }

        String defType = path[1];
        // Resource lookups take bare names, so "icon_svg.json" becomes "icon_svg".
        String name = NativeHelper.removeExtension(path[2]);

        if (defType == null) {
            Logger.e(TAG, "resource file path is null");
            return EMPTY_ARRAY_LONG;
        }

        if (name == null) {
            Logger.e(TAG, "resource file name is null");
            return EMPTY_ARRAY_LONG;
        }

        // Finds the resource by name and type ("icon_svg", "xml") in the app's own package. It
        // returns 0 when no such resource exists.
        int resID = sContext.getResources().getIdentifier(name, defType, sContext.getPackageName());
        if (resID == 0) {
            Logger.e(TAG, "resource file des NOT exist!!: {}", fullname);
            return EMPTY_ARRAY_LONG;
        }
        return NativeHelper.getFileDescriptor(resID);
    }

    /**
     * 리소스 ID의 파일을 라이브러리에 전달하기 위함
     * {@link com.kt.maps.model.ResourceDescriptorFactory#fromResource(int)}
     *
     * @param resourceId : 리소스 ID
     * @return long[] : [fd, startOffset, length]
     */
    public static long[] getFileDescriptor(int resourceId) {
        Logger.d(TAG, "getFileDescription resourceId: {}", resourceId);

        AssetFileDescriptor fd = null;
        try {
            // A missing ID raises NotFoundException, which is logged; fd then stays null and the
            // method returns the empty array.
            fd = sContext.getResources().openRawResourceFd(resourceId);
        } catch (Resources.NotFoundException e) {
            Logger.e(TAG, "getFileDescriptor NotFoundException: resourceId:  {}", resourceId);
        }
        return (fd == null) ? EMPTY_ARRAY_LONG : getFileDescriptorFromAsset(fd);
    }

    private static long[] getFileDescriptorFromAsset(AssetFileDescriptor fd) {
        if (fd == null) {
            throw new IllegalArgumentException("fd is null");
        }
        long[] fds = new long[3];
        // detachFd hands ownership of the raw descriptor to whoever receives the array, so closing
        // the AssetFileDescriptor later will not close it.
        fds[0] = fd.getParcelFileDescriptor().detachFd();
        // Assets and raw resources live inside the APK file, so the descriptor points at the whole
        // file and the offset and length mark where this entry sits in it.
        fds[1] = fd.getStartOffset();
        fds[2] = fd.getLength();

        Logger.d(TAG, "getFileDescription fd: {}, startOffset: {}, length: {}", fds[0], fds[1], fds[2]);

        return fds;
    }


    private static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        } else {
            // The name is cut at the first dot, so "a.b.json" gives "a" and a name with no dot is
            // returned unchanged.
            int index = filename.indexOf('.');
            return index == -1 ? filename : filename.substring(0, index);
        }
    }


}
