/*
 * Stand-in for the native map engine's overlay store (libmapengine is not rebuilt): overlays are
 * made by static natives before any engine exists, so they live in one process-wide registry, by
 * the positive handle nativeCreate returns.
 */
package stub.mapengine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Overlays {

    /** One overlay: the id the library gave it and every property set on it, by name. */
    public static final class Record {
        public final int nid;
        public final Map<String, Object> properties = new ConcurrentHashMap<>();
        public volatile boolean visible = true;
        /** The engine handle of the map it was last handed to, or 0. */
        public volatile long engine;

        Record(int nid) {
            this.nid = nid;
        }
    }

    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, Record> records = new ConcurrentHashMap<>();

    private Overlays() {
    }

    static long create(int nid) {
        long handle = lastHandle.incrementAndGet();
        records.put(handle, new Record(nid));
        return handle;
    }

    /** The overlay behind a handle, or null for -1 and deleted ones. */
    public static Record get(long handle) {
        return records.get(handle);
    }

    static void delete(long handle) {
        records.remove(handle);
    }

    /** Keeps a property of an overlay; a recycled handle (-1) is ignored. */
    static void set(long handle, String name, Object value) {
        Record record = records.get(handle);
        if (record != null && value != null) {
            record.properties.put(name, value);
        }
    }
}
