package com.kt.maps.internal;

import android.content.Context;

import com.kt.maps.GMapShared;
import com.kt.maps.internal.model.ImageTileSet;
import com.kt.maps.internal.model.ImageTileSpec;
import com.kt.maps.internal.util.FileUtils;
import com.kt.maps.internal.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fetches image tiles for the engine in image tile mode. The engine asks for a tile through
 * {@link #requestTile(int, int, int)}; the tile is read from the disk cache in GMapShared's temp
 * dir, or else fetched from its tile set's server and cached, and its bytes are handed back to the
 * engine, which is told instead when the tile could not be had.
 */
public class ImageTileProvider {

    private static final String TAG = "ImageTileProvider";

    /** Connect timeout in seconds, as GMapShared's CONNECTION_TIMEOUT. */
    private static final int CONNECTION_TIMEOUT = 3;
    /** Read timeout in seconds, as GMapShared's READ_TIMEOUT. */
    private static final int READ_TIMEOUT = 5;

    private static final int FETCH_THREADS = 4;
    private static final int FETCH_THREAD_KEEP_ALIVE = 30;
    private static final String CACHE_DIR_NAME = "imageTiles";

    /**
     * The cached tile files of the process with their sizes, least recently used first. The temp
     * dir is emptied when GMapShared is created, so the cache starts empty.
     */
    private static final LinkedHashMap<File, Long> cachedFiles = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Sum of the sizes held in cachedFiles; only changed under the cachedFiles lock.
     */
    private static long cachedBytes;

    private final NativeManager nativeManager;
    private final ImageTileSpec spec;
    private final File cacheDir;
    private final ThreadPoolExecutor executor;

    public ImageTileProvider(Context context, NativeManager nativeManager, ImageTileSpec spec) {
        this.nativeManager = nativeManager;
        this.spec = spec;
        this.cacheDir = new File(GMapShared.getInstance(context).getTempDirPath(), CACHE_DIR_NAME);
        // Four threads with an unbounded queue, so requests are never rejected but queue up when
        // the engine asks faster than tiles load.
        this.executor = new ThreadPoolExecutor(FETCH_THREADS, FETCH_THREADS, FETCH_THREAD_KEEP_ALIVE,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Idle threads end after 30 s, so a provider with no requests holds no threads.
        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Registers this provider with the engine, which then asks it for the tiles it needs.
     */
    public void init() {
        nativeInit(nativeManager.getNativeHandle());
    }

    /**
     * Called by the engine for a tile it needs; the tile is loaded off the calling thread.
     *
     * @param order  order of the tile set
     * @param row    tile row
     * @param column tile column
     */
    public void requestTile(final int order, final int row, final int column) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadTile(order, row, column);
            }
        });
    }

    private void loadTile(int order, int row, int column) {
        byte[] data = null;
        // An order that matches no tile set is reported to the engine as failed.
        ImageTileSet tileSet = findTileSet(order);
        if (tileSet != null) {
            String path = tilePath(order, row, column);
            // Slashes are replaced so every tile is one flat file, e.g. "L9_R300_C988.png".
            File file = new File(cacheDir, path.replace('/', '_'));
            data = readCache(file);
            if (data == null) {
                try {
                    data = fetch(tileSet.href + path);
                    // A failed cache write is only logged; the fetched bytes still go to the
                    // engine.
                    writeCache(file, data);
                } catch (IOException e) {
                    Logger.e(TAG, "tile {} failed", tileSet.href + path, e);
                }
            }
        }
        // Called on a pool thread, so the engine gets tiles from several threads and in no set
        // order.
        long handle = nativeManager.getNativeHandle();
        if (data == null) {
            nativeSetTileFailed(handle, order, row, column);
        } else {
            nativeSetTileImage(handle, order, row, column, data);
        }
    }

    private ImageTileSet findTileSet(int order) {
        for (ImageTileSet tileSet : spec.tileSets.tileSetList) {
            if (tileSet.order == order) {
                return tileSet;
            }
        }
        return null;
    }

    /**
     * The tile's path below its tile set's href, e.g. "L09/R0000012c/C000003dc.png", or
     * "L9/R300/C988.png" when the spec does not name tiles in hex.
     */
    private String tilePath(int order, int row, int column) {
        String format = spec.isHex ? "L%02d/R%08x/C%08x" : "L%d/R%d/C%d";
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, format, order, row, column) + "." + spec.tileFormat.extension;
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Seconds to milliseconds: 3000 ms to connect, 5000 ms to read.
        connection.setConnectTimeout(CONNECTION_TIMEOUT * 1000);
        connection.setReadTimeout(READ_TIMEOUT * 1000);
        try {
            int code = connection.getResponseCode();
            // Any status but 200, such as 204 or 404, counts as a failed tile.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            return FileUtils.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The cached bytes of a tile file, or null when it is not cached.
     */
    private static byte[] readCache(File file) {
        // Only the lookup is locked. get() also marks the file as recently used. The file may be
        // evicted before it is read; the IOException then gives null and the tile is fetched
        // again.
        synchronized (cachedFiles) {
            if (cachedFiles.get(file) == null) {
                return null;
            }
        }
        try {
            return FileUtils.readAll(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes a tile file, then drops the least recently used files until the cache holds at most
     * GMapShared.IMAGE_MAP_CACHE_SIZE bytes.
     */
    private static void writeCache(File file, byte[] data) {
        File dir = file.getParentFile();
        try {
            // The isDirectory check comes first because mkdirs() also returns false when the
            // directory already exists.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Couldn't create " + dir);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "caching {} failed", file, e);
            return;
        }
        synchronized (cachedFiles) {
            // Writing a file already cached replaces its size. For example, rewriting a 10000 byte
            // tile with 12000 bytes adds 2000.
            Long old = cachedFiles.put(file, (long) data.length);
            cachedBytes += data.length - (old == null ? 0 : old);
            Iterator<Map.Entry<File, Long>> eldest = cachedFiles.entrySet().iterator();
            // The new file is last in order, so it goes only after all others. A single tile
            // larger than the limit leaves the cache empty.
            while (cachedBytes > GMapShared.IMAGE_MAP_CACHE_SIZE && eldest.hasNext()) {
                Map.Entry<File, Long> entry = eldest.next();
                // The delete result is not checked; the entry and its bytes are dropped either
                // way.
                entry.getKey().delete();
                cachedBytes -= entry.getValue();
                eldest.remove();
            }
        }
    }

    private native void nativeInit(long handle);

    private native void nativeSetTileImage(long handle, int order, int row, int column, byte[] data);

    private native void nativeSetTileFailed(long handle, int order, int row, int column);
}
