/*
 * Checks GMapShared, the process-wide map state: tile package imports run as jobs that report to
 * listeners, tile data replacement and clearing, the home and temp directories read from manifest
 * meta-data, the tile format revision check done at start, static settings passed to the engine,
 * and the connectivity receiver a map registers. setUp builds a fresh instance through start(),
 * which resets the singleton first, so every getInstance call reruns the start-up work. tearDown
 * resets the maps and the singleton, then copies savedSettings back into
 * ShadowGMapShared.settings. Recorder turns each listener call into a string, so whole sequences
 * of callbacks can be compared with one assertion.
 */
package com.kt.maps;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.kt.maps.internal.ConnectivityChangeReciever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.mapengine.Engine;
import stub.mapengine.ShadowGMapShared;

@RunWith(RobolectricTestRunner.class)
public class GMapSharedTest {

    /** The stand-in's settings are process-wide: each test puts them back. */
    private final Map<String, Object> savedSettings = new HashMap<>(ShadowGMapShared.settings);
    private final Context context = RuntimeEnvironment.getApplication();
    private GMapShared shared;

    /** Records the import calls it gets. */
    private static class Recorder implements GMapShared.OnImportStateChangeListener {
        /**
         * Synchronized, since callbacks add to the list while the test polls it through idleUntil.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public void onProgressUpdate(long handle, int numDownloaded, int total) {
            calls.add("progress " + handle + " " + numDownloaded + "/" + total);
        }

        public void onFinish(long handle, int count) {
            calls.add("finish " + handle + " " + count);
        }

        public void onError(long handle, int errorCode) {
            calls.add("error " + handle + " " + errorCode);
        }
    }

    @Before
    public void setUp() {
        shared = start();
    }

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
        MapTestSupport.resetShared();
        ShadowGMapShared.settings.clear();
        ShadowGMapShared.settings.putAll(savedSettings);
    }

    /**
     * Resetting first makes getInstance build a new instance instead of returning the old one, so
     * start-up steps such as clearing the temp directory and checking the tile format revision run
     * again.
     */
    private GMapShared start() {
        MapTestSupport.resetShared();
        return GMapShared.getInstance(context);
    }

    /**
     * Writes GMapHomeDir into the application's meta-data and then restarts, so the new instance
     * reads it; a null value is stored as a null string.
     */
    private GMapShared startWithHomeDir(String homeDir) {
        Bundle metaData = new Bundle();
        metaData.putString("GMapHomeDir", homeDir);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        return start();
    }

    /**
     * Resolved against the data directory of the current instance, which changes when a test
     * restarts with another home directory.
     */
    private File file(String name) {
        return new File(shared.getDataDirPath(), name);
    }

    /**
     * Each entry's name doubles as its content. The stream is closed by try-with-resources before
     * returning, so the archive is complete when imported.
     */
    private File zip(String name, String... tiles) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String tile : tiles) {
                out.putNextEntry(new ZipEntry(tile));
                out.write(tile.getBytes());
            }
        }
        return file;
    }

    @Test
    public void importsTilePackageIntoTileDb() throws IOException {
        // Removes itself during its own onFinish call, while the listeners are being notified; the
        // recorder added after it must still get its finish call.
        Recorder once = new Recorder() {
            @Override
            public void onFinish(long handle, int count) {
                shared.removeOnImportStateChangeListener(this);
            }
        };
        shared.addOnImportStateChangeListener(once);
        Recorder recorder = new Recorder();
        shared.addOnImportStateChangeListener(recorder);
        long id = shared.importTileData(zip("tiles.zip", "L00/R0/C0.png", "L00/R0/C1.png").getPath());
        MapTestSupport.idleUntil(() -> recorder.calls.size() >= 3);
        // Progress counts zip entries, one call per entry (1/2, then 2/2), and finish carries the
        // number imported; all three calls carry the handle importTileData returned.
        assertEquals(asList("progress " + id + " 1/2", "progress " + id + " 2/2", "finish " + id + " 2"), recorder.calls);
        assertTrue(file(ShadowGMapShared.TILE_DATA_FILE_NAME).isFile());
        // Tiles are stored under their entry names, in archive order.
        assertEquals(asList("L00/R0/C0.png", "L00/R0/C1.png"), ShadowGMapShared.tileNames());
    }

    @Test
    public void importOfMissingOrNonPackageFileFails() throws IOException {
        Recorder recorder = new Recorder();
        shared.addOnImportStateChangeListener(recorder);
        File text = new File(context.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a tile package".getBytes());
        // A path that does not exist fails with the I/O error code, and a plain text file fails
        // with the parse error code, each reported against its own handle and in submission order.
        long missing = shared.importTileData(new File(context.getCacheDir(), "missing.zip").getPath());
        long notPackage = shared.importTileData(text.getPath());
        MapTestSupport.idleUntil(() -> recorder.calls.size() >= 2);
        assertEquals(asList("error " + missing + " " + GMapShared.OnImportStateChangeListener.ERRORCODE_IO_ERROR,
                "error " + notPackage + " " + GMapShared.OnImportStateChangeListener.ERRORCODE_PARSE_ERROR),
                recorder.calls);
    }

    @Test
    public void cancelStopsImportAndRemovedListenerHearsNothing() throws IOException {
        // Cancels its own job from the first progress call, so of the three entries only the first
        // is imported.
        Recorder cancelling = new Recorder() {
            @Override
            public void onProgressUpdate(long handle, int numDownloaded, int total) {
                super.onProgressUpdate(handle, numDownloaded, total);
                shared.cancelImport(handle);
            }
        };
        shared.addOnImportStateChangeListener(cancelling);
        long cancelled = shared.importTileData(zip("a.zip", "a1", "a2", "a3").getPath());
        MapTestSupport.idleUntil(() -> !cancelling.calls.isEmpty());
        // Removed before the second job starts, so it must hear nothing from that job.
        shared.removeOnImportStateChangeListener(cancelling);
        Recorder recorder = new Recorder();
        shared.addOnImportStateChangeListener(recorder);
        long next = shared.importTileData(zip("b.zip", "b1").getPath());
        // Jobs run one after another, so a job left running would report before the next.
        MapTestSupport.idleUntil(() -> recorder.calls.size() >= 2);
        // The cancelled job made exactly one call and nothing after it, neither more progress nor
        // finish.
        assertEquals(asList("progress " + cancelled + " 1/3"), cancelling.calls);
        assertEquals(asList("progress " + next + " 1/1", "finish " + next + " 1"), recorder.calls);
        // The tile imported before the cancel stays in the database, next to the second job's
        // tile.
        assertEquals(asList("a1", "b1"), ShadowGMapShared.tileNames());
    }

    @Test
    public void replaceTileDataMovesNewFileIntoPlace() throws IOException {
        Recorder recorder = new Recorder();
        shared.addOnImportStateChangeListener(recorder);
        // The first import creates the tile database that will be replaced; waiting for its two
        // calls makes sure the file exists.
        shared.importTileData(zip("old.zip", "old").getPath());
        MapTestSupport.idleUntil(() -> recorder.calls.size() >= 2);
        File replacement = new File(context.getCacheDir(), "new.db");
        // A database with its own tiles table and a single row named "new", so the check after the
        // replacement can tell which file the engine reads.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(replacement, null);
        db.execSQL("CREATE TABLE tiles (name TEXT PRIMARY KEY, data BLOB)");
        db.execSQL("INSERT INTO tiles (name) VALUES (?)", new Object[]{"new"});
        db.close();

        // On success the replacement file is moved, not copied: it no longer exists at its old
        // path, and no .bak copy is left behind.
        assertTrue(shared.replaceTileData(replacement.getPath()));
        assertFalse(replacement.exists());
        assertFalse(file(ShadowGMapShared.TILE_DATA_FILE_NAME + ".bak").exists());
        // The engine reads the new file: it closed the old one and opened this one.
        assertEquals(asList("new"), ShadowGMapShared.tileNames());

        // A directory as the source returns false and the current data stays in use.
        assertFalse(shared.replaceTileData(context.getCacheDir().getPath()));
        assertEquals(asList("new"), ShadowGMapShared.tileNames());

        // A backup that can't be made leaves the old file in use.
        File blocker = file(ShadowGMapShared.TILE_DATA_FILE_NAME + ".bak/file");
        assertTrue(blocker.getParentFile().mkdirs() && blocker.createNewFile() && replacement.createNewFile());
        assertFalse(shared.replaceTileData(replacement.getPath()));
        assertEquals(asList("new"), ShadowGMapShared.tileNames());
    }

    @Test
    public void clearTileDataAndUseLocalDataOnly() {
        File tileDb = file(ShadowGMapShared.TILE_DATA_FILE_NAME);
        // With no tile database on disk there is nothing to clear and the call returns false.
        assertFalse(shared.clearTileData());
        SQLiteDatabase.openOrCreateDatabase(tileDb, null).close();
        assertTrue(shared.clearTileData());
        assertFalse(tileDb.exists());

        shared.setUseLocalDataOnly(false);
        SQLiteDatabase.openOrCreateDatabase(tileDb, null).close();
        // Turning local-only mode on keeps the file and the getter reports it; turning it off
        // again deletes the tile database.
        shared.setUseLocalDataOnly(true);
        assertTrue(shared.getUseLocalDataOnly());
        assertTrue(tileDb.exists());
        shared.setUseLocalDataOnly(false);
        assertFalse(shared.getUseLocalDataOnly());
        assertFalse(tileDb.exists());
    }

    @Test
    public void homeAndTempDirsFromManifest() throws IOException {
        File external = Environment.getExternalStorageDirectory();
        String absolute = new File(context.getCacheDir(), "home").getAbsolutePath();
        // Manifest value, then expected home directory: no value uses the app's external files
        // directory plus DATA_DIR; {INTERNAL} and {EXTERNAL} prefixes are replaced by the internal
        // files directory and external storage; an absolute path is used as given; the relative
        // "maps" falls back to external storage plus DATA_DIR, not "maps".
        Object[][] cases = {
            {null, new File(context.getExternalFilesDir(null), GMapShared.DATA_DIR)},
            {"{INTERNAL}/maps", new File(context.getFilesDir(), "maps")},
            {"{EXTERNAL}/maps", new File(external, "maps")},
            {absolute, new File(absolute)},
            {"maps", new File(external, GMapShared.DATA_DIR)},
        };
        for (Object[] c : cases) {
            shared = startWithHomeDir((String) c[0]);
            String home = ((File) c[1]).getAbsolutePath();
            // The instance and the engine agree on the home directory, and the temp directory is
            // the package name inside it.
            assertEquals(home, shared.getDataDirPath());
            assertEquals(home, ShadowGMapShared.dataDir().getAbsolutePath());
            assertEquals(new File(home, context.getPackageName()).getAbsolutePath(), shared.getTempDirPath());
        }

        // A nested file is left in the temp directory; the restart must empty it, including the
        // subdirectory.
        File temp = new File(shared.getTempDirPath());
        File left = new File(temp, "dir/file");
        assertTrue(left.getParentFile().mkdirs());
        Files.write(left.toPath(), new byte[1]);
        shared = start();
        assertEquals(0, temp.list().length);
    }

    @Test
    public void tileFormatRevisionCheckedAtStart() {
        File revision = file(ShadowGMapShared.TILE_FORMAT_REVISION_FILE_NAME);
        File tileDb = file(ShadowGMapShared.TILE_DATA_FILE_NAME);
        // No revision stored and no tile data: the clear fails, so the revision is not stored.
        assertFalse(revision.exists());

        // With tile data but no revision stored, start deletes the tile database and then writes
        // the revision file.
        SQLiteDatabase.openOrCreateDatabase(tileDb, null).close();
        start();
        assertFalse(tileDb.exists());
        assertTrue(revision.exists());

        // Once the revision is stored, a later start keeps a new tile database.
        SQLiteDatabase.openOrCreateDatabase(tileDb, null).close();
        start();
        assertTrue(tileDb.exists());
    }

    @Test
    public void settingsReachEngineAndBack() {
        shared.setUseAntiAliasing(true);
        // The static getter reads back what the instance setter wrote, both for true and for
        // false.
        assertTrue(GMapShared.getUseAntiAliasing());
        shared.setUseAntiAliasing(false);
        assertFalse(GMapShared.getUseAntiAliasing());
        assertSame(GMapShared.PROVIDER_TYPE.PROVIDER_TYPE_B2B, GMapShared.getProviderTarget());
        // Ids 0, 1 and 2 map to B2B, B2C and MAX in that order.
        assertEquals(asList(GMapShared.PROVIDER_TYPE.PROVIDER_TYPE_B2B, GMapShared.PROVIDER_TYPE.PROVIDER_TYPE_B2C,
                GMapShared.PROVIDER_TYPE.PROVIDER_TYPE_MAX), asList(GMapShared.PROVIDER_TYPE.fromId(0),
                GMapShared.PROVIDER_TYPE.fromId(1), GMapShared.PROVIDER_TYPE.fromId(2)));

        // With a token and a session set, the status is Valid; the engine gets the token as is and
        // an info URL of the session followed by "/maps/strminfo/3".
        GMapShared.setB2CToken("token");
        GMapShared.setB2CSession("session");
        assertEquals(GMapShared.B2CSessionStatus.Valid, GMapShared.getB2CSessionStatus());
        assertEquals("token", GMapShared.getToken());
        assertEquals("session", GMapShared.getSession());
        assertEquals("token", ShadowGMapShared.settings.get("tileInfoToken"));
        assertEquals("session/maps/strminfo/3", ShadowGMapShared.settings.get("tileInfoUrl"));
    }

    @Test
    public void connectivityChangesReachEngineUntilDestroy() {
        GMap map = MapTestSupport.showMap(new MapOptions());
        Engine engine = MapTestSupport.engine(map);
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A connected Wi-Fi network, broadcast as a connectivity change; idling the main looper
        // lets the receiver run before the check.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MapTestSupport.idle();
        assertEquals(ConnectivityManager.TYPE_WIFI, engine.settings.get("connectivityType"));
        assertEquals(true, engine.settings.get("connected"));

        // With no active network the engine gets -1 as the type and false for connected.
        connectivity.setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MapTestSupport.idle();
        assertEquals(-1, engine.settings.get("connectivityType"));
        assertEquals(false, engine.settings.get("connected"));

        // Replacing the activity's content detaches the map's view, after which no
        // ConnectivityChangeReciever may remain registered for the connectivity action.
        Activity activity = (Activity) map.getView().getContext();
        activity.setContentView(new View(activity));
        MapTestSupport.idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).stream()
                .anyMatch(receiver -> receiver instanceof ConnectivityChangeReciever));
    }
}
