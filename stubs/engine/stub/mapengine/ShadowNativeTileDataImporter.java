/*
 * Stand-in for the native map engine's tile data importer (libmapengine is not rebuilt): imports a
 * tile package (here a zip of tile files) into the tile DB, one job at a time on the engine's
 * import thread, and reports each job to the importer given to initJni.
 */
package stub.mapengine;

import com.kt.maps.internal.NativeTileDataImporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = NativeTileDataImporter.class, isInAndroidSdk = false)
public class ShadowNativeTileDataImporter {

    static final int ERROR_PARSE = 4;
    static final int ERROR_DB = 5;
    static final int ERROR_IO = 6;

    private static final AtomicLong lastId = new AtomicLong();
    /** Jobs queued or running; a cancelled job is taken out. */
    private static final Set<Long> running = ConcurrentHashMap.newKeySet();
    private static final ExecutorService importThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tile-import");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject
    private NativeTileDataImporter realObject;
    /** Gets the callbacks, from initJni until destroyJni. */
    private volatile NativeTileDataImporter importer;

    @Implementation
    protected void initJni() {
        importer = realObject;
    }

    @Implementation
    protected void destroyJni() {
        importer = null;
    }

    @Implementation
    protected long nativeImportData(String filename) {
        long id = lastId.incrementAndGet();
        running.add(id);
        importThread.execute(() -> {
            importData(id, new File(filename));
            running.remove(id);
        });
        return id;
    }

    @Implementation
    protected void nativeCancelImport(long handle) {
        running.remove(handle);
    }

    private void importData(long id, File file) {
        if (!file.isFile() || !file.canRead()) {
            error(id, ERROR_IO);
            return;
        }
        try (ZipFile zip = new ZipFile(file)) {
            List<ZipEntry> tiles = zip.stream().filter(entry -> !entry.isDirectory()).collect(Collectors.toList());
            for (int i = 0; i < tiles.size(); i++) {
                if (!running.contains(id)) {
                    return;
                }
                byte[] data;
                try (InputStream in = zip.getInputStream(tiles.get(i))) {
                    data = in.readAllBytes();
                }
                if (!ShadowGMapShared.putTile(tiles.get(i).getName(), data)) {
                    error(id, ERROR_DB);
                    return;
                }
                NativeTileDataImporter to = importer;
                if (to != null) {
                    to.onProgressUpdate(id, i + 1, tiles.size());
                }
            }
            NativeTileDataImporter to = importer;
            if (to != null) {
                to.onFinish(id, tiles.size());
            }
        } catch (ZipException e) {
            error(id, ERROR_PARSE);
        } catch (IOException e) {
            error(id, ERROR_IO);
        }
    }

    private void error(long id, int code) {
        NativeTileDataImporter to = importer;
        if (to != null) {
            to.onError(id, code);
        }
    }
}
