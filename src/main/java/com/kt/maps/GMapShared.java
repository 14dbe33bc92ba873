/*
 * Loads the native map engine once per process and keeps the state shared across the whole
 * library: an API key registered with the engine, a home and temp directory, an image-tile spec
 * built from engine values, and B2C token and session values guarded by one lock. getInstance
 * lazily builds the single instance. Its constructor registers the key, starts the tile importer
 * and then runs init. init resolves the home directory from manifest metadata, hands it to the
 * engine, checks key certification, builds the image spec and clears local tile data when the
 * engine reports a format-revision mismatch. Tile files are renamed or deleted only between
 * nativeStopTileDb and nativeStartTileDb, and most other methods forward straight to native calls.
 */
package com.kt.maps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Keep;

import com.kt.maps.internal.ImageMapSpecClient;
import com.kt.maps.internal.NativeHelper;
import com.kt.maps.internal.NativeTileDataImporter;
import com.kt.maps.internal.model.ImageTileBoundingBox;
import com.kt.maps.internal.model.ImageTileFormat;
import com.kt.maps.internal.model.ImageTileOrigin;
import com.kt.maps.internal.model.ImageTileSet;
import com.kt.maps.internal.model.ImageTileSets;
import com.kt.maps.internal.model.ImageTileSpec;
import com.kt.maps.internal.util.FileUtils;
import com.kt.maps.internal.util.Logger;
import com.kt.maps.util.GMapKeyManager;
import com.kt.maps.util.GTrafficManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 라이브러리 전체를 통틀어서 한 번만 초기화되어야 하는 항목들을 정의.
 */
@Keep
public class GMapShared {

    /**
     * Starts as NotSetting and becomes Valid when setB2CToken runs; the code here never sets
     * RequireRefresh, which can only arrive through setB2CSessionStatus.
     */
    public enum B2CSessionStatus{
        Valid, RequireRefresh, NotSetting
    }

    private final class CONST_URL {

        public static final String URL = "http://tiles.example/TileResource/BaseMap/256/";
    }


    /**
     * B2B, B2C and MAX have ids 0, 1 and 2; fromId returns null for any other id.
     */
    public enum PROVIDER_TYPE {
        PROVIDER_TYPE_B2B(0),
        PROVIDER_TYPE_B2C(1),
        PROVIDER_TYPE_MAX(2);

        private PROVIDER_TYPE() {
        }

        private PROVIDER_TYPE(int id) {
            this.id = id;
        }

        private int getId() {
            return id;
        }

        /**
         * Linear scan over values() comparing each id, so a native target of 1 yields
         * PROVIDER_TYPE_B2C.
         */
        public static PROVIDER_TYPE fromId(int id) {
            for (PROVIDER_TYPE val : PROVIDER_TYPE.values()) {
                if (val.getId() == id) {
                    return val;
                }
            }
            return null;
        }

        private int id;
    }

    static {
        // Below KitKat the C++ runtime is loaded explicitly ahead of mapengine; on newer levels
        // only mapengine is loaded here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            System.loadLibrary("c++_shared");
        }

        // Runs once at class initialization, so the native methods declared below are bound before
        // any instance or static native call is used.
        System.loadLibrary("mapengine");


    }

    /**
     * Both token and session start empty and are written only inside b2cTokenLock by the B2C
     * setters.
     */
    private static String token = "";
    private static String session = "";
    /**
     * Exposed through getB2cTokenLock so callers can hold the same monitor the setters and getters
     * use across several steps.
     */
    private static Object b2cTokenLock = new Object();
    /**
     * The plain getter and setter touch this without the lock, while setB2CToken updates it inside
     * the lock together with the token.
     */
    private static B2CSessionStatus b2CSessionStatus = B2CSessionStatus.NotSetting;
    /**
     * Per-instance value that this class only stores and returns.
     */
    private GNetworkLayerListener listener;

    public static Object getB2cTokenLock() {
        return b2cTokenLock;
    }

    public static B2CSessionStatus getB2CSessionStatus() {
        return b2CSessionStatus;
    }

    public static void setB2CSessionStatus(B2CSessionStatus b2CSessionStatus) {
        GMapShared.b2CSessionStatus = b2CSessionStatus;
    }

    public void setNetworkLayerDelegate(GNetworkLayerListener listener) {
        this.listener = listener;
    }

    public GNetworkLayerListener getListener() {
        return listener;
    }

    public interface GNetworkLayerListener {
        void didTrafficRequestFail(GMap map, int code);
    }


    @Keep
    private static GMapShared instance;

    @Keep
    private static final String INFO_KEY_HOME_DIR = "GMapHomeDir";

    /**
     * Prefix that selects the app's internal files directory; the text after it becomes the
     * relative path, so "{INTERNAL}/maps" resolves to filesDir/maps.
     */
    @Keep
    private static final String INFO_KEY_HOME_TYPE_INTERNAL = "{INTERNAL}/";
    @Keep
    private static final String INFO_KEY_HOME_TYPE_EXTERNAL = "{EXTERNAL}/";
    @Keep
    private static final String IMAGE_MAP_SPEC_BASE_URL = CONST_URL.URL;
    @Keep
    private static final int IMAGE_MAP_MAX_ZOOM = 14;
    @Keep
    private static final int CONNECTION_TIMEOUT = 3;
    @Keep
    private static final int READ_TIMEOUT = 5;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static final int IMAGE_MAP_CACHE_SIZE = 50 * 1024 * 1024; //50mb fixed
    public final static String DATA_DIR = "ktMaps";

    @Keep
    private static final String TAG = "GMapShared";
    @Keep
    private GTrafficManager trafficManager;

    /**
     * Set by init and reused as the parent for the tile DB file, its .bak backup and the
     * package-named temp directory.
     */
    @Keep
    private File homeDir;

    @Keep
    private File tempDir;


    @Keep
    public ImageTileSpec imageMapSpec;

    @Keep
    private ImageMapSpecClient imageMapSpecClient;

    @Keep
    private final NativeTileDataImporter dataImporter;

    /**
     * The handle parameter has the same long type as the value importTileData returns and
     * cancelImport accepts.
     */
    public interface OnImportStateChangeListener {
        int ERRORCODE_PARSE_ERROR = 4;
        int ERRORCODE_DB_ERROR = 5;
        int ERRORCODE_IO_ERROR = 6;

        void onProgressUpdate(long handle, int numDownloaded, int total);

        void onFinish(long handle, int filesize);

        void onError(long handle, int errorCode);
    }

    public interface OnMapKeyCertificateListener {
        void onKeyExpired();
    }


    @Keep
    private GMapShared(Context context) {
        // The key manager is initialized only while its result code is still EMPTY, and the key is
        // registered with the engine before init runs nativeGetCertificationResult, so the
        // certification check sees this key.
        if (GMapResultCode.EMPTY == GMapKeyManager.getInstance().getResultCode()) {
            GMapKeyManager.getInstance().init(context);
        }
        setGisKey(GMapKeyManager.getInstance().getApiKey());

        // The importer is final, so it must be created and initialized here in the constructor
        // rather than lazily.
        dataImporter = new NativeTileDataImporter();
        dataImporter.init();
        // NativeHelper receives the context as passed, before init narrows its own copy to the
        // application context.
        NativeHelper.setContext(context);

        init(context);
        trafficManager = new GTrafficManager(GMap.GTrafficStateRequestType.GPANE);
    }


    /**
     * Synchronized so concurrent first calls create only one instance; once it exists, the context
     * argument of later calls is ignored.
     */
    public synchronized static GMapShared getInstance(Context context) {
        if (instance == null) {
            instance = new GMapShared(context);
        }
        return instance;
    }


    @Keep
    private void init(Context context) {
        // Only the lookups inside this method use the application context.
        context = context.getApplicationContext();
        // 메타데이터로부터 홈 디렉터리를 읽어오기
        String homeStr = null;
        try {
            // A missing package or absent meta-data leaves homeStr null, which falls through to
            // the default directory below.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                homeStr = bundle.getString(INFO_KEY_HOME_DIR);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Couldn't retrieve Application info.");
        }
        // Examples: no entry gives appExternalFilesDir/ktMaps; "{EXTERNAL}/maps" gives
        // externalStorageRoot/maps; "/data/x" is used as given; a relative "maps" is rejected and
        // externalStorageRoot/ktMaps is used, unlike the null case, which uses the app-specific
        // external directory.
        if (homeStr == null) {
            homeDir = new File(context.getExternalFilesDir(null), DATA_DIR);
        } else if (homeStr.startsWith(INFO_KEY_HOME_TYPE_INTERNAL)) {
            homeDir = new File(context.getFilesDir(), homeStr.substring(INFO_KEY_HOME_TYPE_INTERNAL.length()));
        } else if (homeStr.startsWith(INFO_KEY_HOME_TYPE_EXTERNAL)) {
            homeDir = new File(Environment.getExternalStorageDirectory(),
                    homeStr.substring(INFO_KEY_HOME_TYPE_EXTERNAL.length()));
        } else if (homeStr.startsWith(File.separator)) {
            homeDir = new File(homeStr);
        } else {
            Logger.e(TAG, homeStr + " is not absolute path. default value will be used.");
            homeDir = new File(Environment.getExternalStorageDirectory(), DATA_DIR);
        }

        // 임시 폴더 생성하기
        initDataDir(context.getPackageName());

        // 전달
        nativeSetDataDir(homeDir.getAbsolutePath());

        // A failed certification only marks the key manager as expired; initialization still
        // continues.
        if (!nativeGetCertificationResult()) {
            Log.d(TAG, "KEY IS EXPIRED");
            GMapKeyManager.getInstance().setExpire();
        }


        // Built after the data directory has been passed to the engine, from values the engine
        // reports.
        imageMapSpec = makeImageMapSpec();

        // Defaults to true so a matching revision is still stored; if clearing fails the revision
        // is not stored and the check repeats on the next start.
        boolean clearResult = true;
        if (!nativeCheckTileFormatRevision()) {
            clearResult = clearTileData();
            Logger.d(TAG, "clearTileData result : %d", clearResult);
        }

        if (clearResult) {
            nativeStoreTileFormatRevision();
        }

    }

    /**
     * Each native array is read by position: bounds as minx, miny, maxx, maxy; origin as x, y;
     * scales as width, height.
     */
    private ImageTileSpec makeImageMapSpec() {
        ImageTileSpec imageSpec = new ImageTileSpec();
        double[] boundingBox = nativeGetBounds();

        ImageTileBoundingBox bBox = new ImageTileBoundingBox();
        bBox.minx = boundingBox[0];
        bBox.miny = boundingBox[1];
        bBox.maxx = boundingBox[2];
        bBox.maxy = boundingBox[3];
        imageSpec.boundingBox = bBox;

        double[] origins = nativeGetOrigin();
        ImageTileOrigin origin = new ImageTileOrigin();
        origin.x = origins[0];
        origin.y = origins[1];
        imageSpec.origin = origin;

        int[] scales = nativeGetScales();
        ImageTileFormat tileFormat = new ImageTileFormat();
        tileFormat.width = scales[0];
        tileFormat.height = scales[1];
        tileFormat.extension = nativeGetExtension();
        imageSpec.tileFormat = tileFormat;

        int[] orders = nativeGetOrders();
        // The number of tile sets comes from upps.length, and hrefs and orders are indexed with
        // the same idx, so three upps values need at least three comma-separated hrefs and three
        // orders.
        String[] hrefs = nativeGetHrefs().split(",");
        float[] upps = nativeGetUpps();

        ImageTileSets tileSets = new ImageTileSets();
        tileSets.tileSetList = new ArrayList<>();
        for (int idx = 0; idx < upps.length; idx++) {
            ImageTileSet tileSet = new ImageTileSet();
            tileSet.href = hrefs[idx];
            tileSet.order = orders[idx];
            tileSet.unitPerPixel = upps[idx];

            tileSets.tileSetList.add(tileSet);
        }
        tileSets.profile = nativeGetProfile();
        imageSpec.tileSets = tileSets;
        imageSpec.isHex = nativeIsImageSpecHex();

        return imageSpec;
    }

    public static int getMapTileProtocolVersion() {
        return nativeGetMapTileProtocolVersion();
    }

    public String getLogoUrl() {
        return nativeGetLogoUrl();
    }

    private native String nativeGetLogoUrl();

    private native double[] nativeGetBounds();

    private native double[] nativeGetOrigin();

    private native int[] nativeGetScales();

    private native int[] nativeGetOrders();

    private native String nativeGetHrefs();

    private native float[] nativeGetUpps();

    private native String nativeGetProfile();

    private native String nativeGetExtension();

    private native boolean nativeIsImageSpecHex();

    private static native int nativeGetMapTileProtocolVersion();

    public ImageTileSpec getImageMapSpec() {
        return imageMapSpec;
    }


    @Keep
    private native int nativeGetTileDataRevision();


    public int getTileDataRevision() {
        return nativeGetTileDataRevision();
    }


    public static int getSupportedTileFormat() {
        return nativeGetSupportedTileFormatRevision();
    }

    public static int getTileDataRevisionDate() {
        return nativeGetTileDataRevisionDate();
    }


    public void setUseAntiAliasing(boolean useAntiAlias) {
        nativeSetUseAntiAliasing(useAntiAlias);
    }

    public static boolean getUseAntiAliasing() {
        return nativeGetUseAntiAliasing();
    }

    /**
     * Returns the importer's id for this import, which cancelImport takes to stop it.
     */
    public long importTileData(final String path) {
        return dataImporter.importTileData(path);
    }

    public void cancelImport(long id) {
        dataImporter.cancelImport(id);
    }

    public void addOnImportStateChangeListener(OnImportStateChangeListener listener) {
        dataImporter.addStateChangeListener(listener);
    }

    public void removeOnImportStateChangeListener(OnImportStateChangeListener listener) {
        dataImporter.removeStateChangeListener(listener);
    }


    /**
     * Moves the file at path into place as the tile DB, keeping the old DB as a .bak copy until
     * the move succeeds; renameTo moves rather than copies, so on success the file at path is
     * gone.
     */
    public boolean replaceTileData(final String path) {
        final String tileDataDbName = nativeGetTileDataFileName();
        File oldDataFile = new File(this.homeDir, tileDataDbName);
        File backupDataFile = new File(this.homeDir, tileDataDbName + ".bak");

        boolean result;
        final File newDataFile = new File(path);
        if (newDataFile.exists() && newDataFile.isFile()) {
            // A stale backup is removed first so the rename of the current DB to .bak is not
            // blocked by an existing file.
            if (backupDataFile.exists()) {
                backupDataFile.delete();
            }
            // The native DB is stopped before any rename so the engine does not hold the file open
            // while it is replaced; every path past this point restarts it.
            nativeStopTileDb();
            // With no existing DB there is nothing to back up, so the step counts as successful.
            if (oldDataFile.exists()) {
                result = oldDataFile.renameTo(backupDataFile);
            } else {
                // old file doesn't exist.
                result = true;
            }
            if (result) {
                result = newDataFile.renameTo(oldDataFile);
                // On success the backup is discarded; on failure the backup is renamed back so the
                // previous DB is restored.
                if (result) {
                    backupDataFile.delete();
                } else {
                    Logger.e(TAG, "Failed to move passed file into tile db file.");
                    backupDataFile.renameTo(oldDataFile);
                }
                nativeStartTileDb();
                return result;
            } else {
                Logger.e(TAG, "Failed to make backup of existing db file.");
                nativeStartTileDb();
                return result;
            }
        } else {
            // A missing path or a directory returns false without stopping the tile DB.
            return false;
        }
    }


    /**
     * Stops the engine's tile DB, deletes the DB file in the home directory and restarts the DB;
     * the result is false when the file did not exist or could not be deleted.
     */
    public boolean clearTileData() {
        Logger.d(TAG, "---Clearing local tile data....");
        final String tileDataDbName = nativeGetTileDataFileName();
        final File dataFile = new File(this.homeDir, tileDataDbName);
        nativeStopTileDb();
        // A missing file is only logged; delete is still attempted and then returns false.
        if (!dataFile.exists() || !dataFile.isFile()) {
            Logger.e(TAG, dataFile.getAbsolutePath() + " does not exists or is not a file.");
        }
        boolean result = dataFile.delete();
        nativeStartTileDb();
        Logger.d(TAG, "--- Clearing local tile data done result : %d", result);
        return result;
    }

    private void setGisKey(String key) {
        nativeRegistKey(key);
    }

    private native void nativeRegistKey(String key);

    private native boolean nativeGetCertificationResult();

    public void setUseLocalDataOnly(boolean useLocal) {
        // Data is cleared only when switching from true to false, and before the native flag
        // changes, so the engine is not reading the old file while it is deleted.
        if (useLocal != nativeGetUseLocalDataOnly()) {
            if (!useLocal) {
                // setting false means enabling network.
                // it means we have to clear current local data
                // to ensure data synchronization with server.
                clearTileData();
            }
        }
        nativeSetUseLocalDataOnly(useLocal);
    }

    public boolean getUseLocalDataOnly() {
        return nativeGetUseLocalDataOnly();
    }

    public GTrafficManager getTrafficManager() {
        return trafficManager;
    }


    public String getTempDirPath() {
        return tempDir.getAbsolutePath();
    }

    public String getDataDirPath() {
        return homeDir.getAbsolutePath();
    }

    /**
     * Ensures the home directory exists and gives this package a fresh temp directory under it; an
     * existing temp directory is emptied at each start, and a failure while emptying is only
     * logged, so the method still returns true.
     */
    @Keep
    private boolean initDataDir(String packageName) {

        boolean result = true;
        if (!homeDir.exists()) {
            result = homeDir.mkdirs();
        }
        if (!result) {
            Logger.e(TAG, "Couldn't create Home directory at : " + homeDir.getAbsolutePath());
            return false;
        }

        // The temp directory is named after the package, so apps sharing a home directory get
        // separate temp folders.
        tempDir = new File(homeDir, packageName);
        if (tempDir.exists()) {
            try {
                FileUtils.cleanDirectory(tempDir);
            } catch (IOException exception) {
                Logger.e(TAG, "cleanDirectory exception");
            }
        } else {
            result = tempDir.mkdir();
        }
        if (!result) {
            Logger.e(TAG, "Couldn't create Temp directory at : " + tempDir.getAbsolutePath());
            return false;
        }
        return result;
    }

    @Keep
    private native void nativeSetDataDir(String path);

    @Keep
    public native void nativeSetTileDataRevision(int revisionNumber);

    public static native void setServerUrl(String url);

    public static native void setTileInfoUrl(String url);

    public static native void setTileInfoToken(String token);

    /**
     * The token is stored and pushed to the native side, and the status set to Valid, under the
     * lock.
     */
    public static void setB2CToken(String _token) {
        synchronized (b2cTokenLock) {
            token = _token;
            GMapShared.setTileInfoToken(_token);
            setB2CSessionStatus(B2CSessionStatus.Valid);
        }
    }

    /**
     * The tile-info URL is the session value followed by the fixed "/maps/strminfo/3" suffix; the
     * token and session status are left unchanged.
     */
    public static void setB2CSession(String _session) {
        synchronized (b2cTokenLock) {
            session = _session;
            GMapShared.setTileInfoUrl(_session + "/maps/strminfo/3");
        }
    }

    /**
     * The getters take the same lock as the setters, so a read never sees a value in the middle of
     * setB2CToken or setB2CSession.
     */
    public static String getToken() {
        synchronized (b2cTokenLock) {
            return token;
        }
    }

    public static String getSession() {
        synchronized (b2cTokenLock) {
            return session;
        }
    }

    /**
     * Returns null when the engine reports an id other than 0, 1 or 2.
     */
    public static PROVIDER_TYPE getProviderTarget(){
        return PROVIDER_TYPE.fromId(nativeGetProviderTarget());
    }
    public static native int nativeGetProviderTarget();

    public static native void setServerUrlTmpl(String url);

    public native String getResolvedServerUrl();

    public static native void setRevisionInfoUrl(String url);

    public static native void setRevisionInfoUrlTmpl(String url);

    public native String getResolvedRevisionInfoUrl();

    public static native String getSDKVersion();


    public static native int getPaneIdByName(String pane);

    @Keep
    private native void nativeStartTileDb();

    @Keep
    private native void nativeStopTileDb();

    @Keep
    private native String nativeGetTileDataFileName();

    @Keep
    private native void nativeSetUseLocalDataOnly(boolean useLocal);

    @Keep
    private native boolean nativeGetUseLocalDataOnly();

    @Keep
    private native void nativeSetUseAntiAliasing(boolean value);

    @Keep
    private static native boolean nativeGetUseAntiAliasing();

    @Keep
    private native boolean nativeStoreTileFormatRevision();

    @Keep
    private native boolean nativeCheckTileFormatRevision();

    @Keep
    private static native int nativeGetSupportedTileFormatRevision();

    @Keep
    private static native int nativeGetTileDataRevisionDate();
}
