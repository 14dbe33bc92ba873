/*
 * Stand-in for the native map engine's GMapShared natives (libmapengine is not rebuilt): the
 * process-wide settings, the data dir with its tile DB and tile-format revision file, the image
 * map spec, and a licence check that always refuses, as the licence server it stands in for would.
 */
package stub.mapengine;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.kt.maps.GMapShared;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GMapShared.class, isInAndroidSdk = false)
public class ShadowGMapShared {

    public static final int SUPPORTED_TILE_FORMAT_REVISION = 3;
    public static final int TILE_DATA_REVISION_DATE = 20261201;
    public static final int MAP_TILE_PROTOCOL_VERSION = 2;
    public static final String SDK_VERSION = "stand-in";
    public static final String TILE_DATA_FILE_NAME = "tiles.db";
    public static final String TILE_FORMAT_REVISION_FILE_NAME = "tile_format.rev";
    /** GMapShared's default image tile URL (GMapShared.IMAGE_MAP_SPEC_BASE_URL). */
    static final String IMAGE_MAP_SPEC_BASE_URL = "http://tiles.example/TileResource/BaseMap/256/";
    static final int IMAGE_ORDERS = 15;

    /** Settings of the whole process, by name. */
    public static final Map<String, Object> settings = new ConcurrentHashMap<>();
    private static final Map<String, Integer> paneIds = new ConcurrentHashMap<>();
    /** The tile DB while it is open: tiles by name. */
    private static SQLiteDatabase tileDb;

    private static void set(String name, String value) {
        if (value == null) {
            settings.remove(name);
        } else {
            settings.put(name, value);
        }
    }

    private static String get(String name) {
        return (String) settings.get(name);
    }

    public static File dataDir() {
        return new File(get("dataDir"));
    }

    // ---- licence

    @Implementation
    protected void nativeRegistKey(String key) {
        set("key", key);
    }

    @Implementation
    protected boolean nativeGetCertificationResult() {
        return false;
    }

    // ---- files

    @Implementation
    protected void nativeSetDataDir(String path) {
        nativeStopTileDb();
        set("dataDir", path);
        nativeStartTileDb();
    }

    @Implementation
    protected String nativeGetTileDataFileName() {
        return TILE_DATA_FILE_NAME;
    }

    @Implementation
    protected void nativeStopTileDb() {
        synchronized (ShadowGMapShared.class) {
            settings.put("tileDbOpen", false);
            if (tileDb != null) {
                tileDb.close();
                tileDb = null;
            }
        }
    }

    @Implementation
    protected void nativeStartTileDb() {
        synchronized (ShadowGMapShared.class) {
            settings.put("tileDbOpen", true);
            openTileDb(false);
        }
    }

    /** Opens the tile DB while started: an existing file, or a new one when create is set. */
    private static synchronized SQLiteDatabase openTileDb(boolean create) {
        File file = new File(dataDir(), TILE_DATA_FILE_NAME);
        if (tileDb == null && Boolean.TRUE.equals(settings.get("tileDbOpen")) && (create || file.isFile())) {
            tileDb = SQLiteDatabase.openOrCreateDatabase(file, null);
            tileDb.execSQL("CREATE TABLE IF NOT EXISTS tiles (name TEXT PRIMARY KEY, data BLOB)");
        }
        return tileDb;
    }

    /** Writes a tile into the tile DB; false when the DB is stopped or the write fails. */
    static synchronized boolean putTile(String name, byte[] data) {
        try {
            SQLiteDatabase db = openTileDb(true);
            if (db == null) {
                return false;
            }
            db.execSQL("INSERT OR REPLACE INTO tiles (name, data) VALUES (?, ?)", new Object[]{name, data});
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /** The names of the tiles in the open tile DB, in order. */
    public static synchronized List<String> tileNames() {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = openTileDb(false);
        if (db != null) {
            try (Cursor cursor = db.rawQuery("SELECT name FROM tiles ORDER BY name", null)) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            }
        }
        return names;
    }

    @Implementation
    protected boolean nativeCheckTileFormatRevision() {
        try {
            byte[] stored = Files.readAllBytes(new File(dataDir(), TILE_FORMAT_REVISION_FILE_NAME).toPath());
            return String.valueOf(SUPPORTED_TILE_FORMAT_REVISION).equals(new String(stored, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected boolean nativeStoreTileFormatRevision() {
        try {
            Files.write(new File(dataDir(), TILE_FORMAT_REVISION_FILE_NAME).toPath(),
                    String.valueOf(SUPPORTED_TILE_FORMAT_REVISION).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- image map spec: 256x256 png tiles in UTM-K over Korea, orders 0..14

    private static String imageBaseUrl() {
        String url = get("serverUrl");
        return url != null ? url : IMAGE_MAP_SPEC_BASE_URL;
    }

    @Implementation
    protected double[] nativeGetBounds() {
        return new double[]{700000, 1300000, 1400000, 2100000};
    }

    @Implementation
    protected double[] nativeGetOrigin() {
        return new double[]{700000, 1300000};
    }

    @Implementation
    protected int[] nativeGetScales() {
        return new int[]{256, 256};
    }

    @Implementation
    protected int[] nativeGetOrders() {
        int[] orders = new int[IMAGE_ORDERS];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = i;
        }
        return orders;
    }

    @Implementation
    protected float[] nativeGetUpps() {
        float[] upps = new float[IMAGE_ORDERS];
        for (int i = 0; i < upps.length; i++) {
            upps[i] = Engine.resolution(i);
        }
        return upps;
    }

    @Implementation
    protected String nativeGetHrefs() {
        StringBuilder hrefs = new StringBuilder(imageBaseUrl());
        for (int i = 1; i < IMAGE_ORDERS; i++) {
            hrefs.append(',').append(imageBaseUrl());
        }
        return hrefs.toString();
    }

    @Implementation
    protected String nativeGetExtension() {
        return "png";
    }

    @Implementation
    protected String nativeGetProfile() {
        return "UTMK";
    }

    @Implementation
    protected boolean nativeIsImageSpecHex() {
        return true;
    }

    @Implementation
    protected String nativeGetLogoUrl() {
        return imageBaseUrl() + "logo.png";
    }

    // ---- settings pairs

    @Implementation
    protected void nativeSetUseLocalDataOnly(boolean useLocal) {
        settings.put("useLocalDataOnly", useLocal);
    }

    @Implementation
    protected boolean nativeGetUseLocalDataOnly() {
        return Boolean.TRUE.equals(settings.get("useLocalDataOnly"));
    }

    @Implementation
    protected void nativeSetUseAntiAliasing(boolean value) {
        settings.put("antiAliasing", value);
    }

    @Implementation
    protected static boolean nativeGetUseAntiAliasing() {
        return Boolean.TRUE.equals(settings.get("antiAliasing"));
    }

    @Implementation
    protected int nativeGetTileDataRevision() {
        Object revision = settings.get("tileDataRevision");
        return revision == null ? 0 : (Integer) revision;
    }

    @Implementation
    protected void nativeSetTileDataRevision(int revisionNumber) {
        settings.put("tileDataRevision", revisionNumber);
    }

    @Implementation
    protected static int nativeGetSupportedTileFormatRevision() {
        return SUPPORTED_TILE_FORMAT_REVISION;
    }

    @Implementation
    protected static int nativeGetTileDataRevisionDate() {
        return TILE_DATA_REVISION_DATE;
    }

    @Implementation
    protected static int nativeGetMapTileProtocolVersion() {
        return MAP_TILE_PROTOCOL_VERSION;
    }

    /** 0: the library runs as B2B. */
    @Implementation
    protected static int nativeGetProviderTarget() {
        return 0;
    }

    @Implementation
    protected static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** Each pane name gets the next id the first time it is asked for. */
    @Implementation
    protected static int getPaneIdByName(String pane) {
        synchronized (paneIds) {
            Integer id = paneIds.get(pane);
            if (id == null) {
                id = paneIds.size() + 1;
                paneIds.put(pane, id);
            }
            return id;
        }
    }

    @Implementation
    protected static void setServerUrl(String url) {
        set("serverUrl", url);
    }

    @Implementation
    protected static void setServerUrlTmpl(String url) {
        set("serverUrlTmpl", url);
    }

    @Implementation
    protected String getResolvedServerUrl() {
        String url = get("serverUrl");
        return url != null ? url : get("serverUrlTmpl");
    }

    @Implementation
    protected static void setRevisionInfoUrl(String url) {
        set("revisionInfoUrl", url);
    }

    @Implementation
    protected static void setRevisionInfoUrlTmpl(String url) {
        set("revisionInfoUrlTmpl", url);
    }

    @Implementation
    protected String getResolvedRevisionInfoUrl() {
        String url = get("revisionInfoUrl");
        return url != null ? url : get("revisionInfoUrlTmpl");
    }

    @Implementation
    protected static void setTileInfoUrl(String url) {
        set("tileInfoUrl", url);
    }

    @Implementation
    protected static void setTileInfoToken(String token) {
        set("tileInfoToken", token);
    }
}
