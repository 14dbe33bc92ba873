/*
 * Stand-in for the native map engine's TrafficRoutePath natives (libmapengine is not rebuilt):
 * keeps the route in the overlay registry. Links and link colours come in batches that the
 * LoadLinkInfo / LoadLinkColorInfo (false ... true) brackets commit on true; the bounds are those
 * of the points passed.
 */
package stub.mapengine;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.overlay.TrafficRoutePath;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TrafficRoutePath.class, isInAndroidSdk = false)
public class ShadowTrafficRoutePath {

    /** One link of the route as the engine holds it. */
    public static final class Link {
        public final UTMK[] points;
        public volatile int color;

        Link(UTMK[] points, int color) {
            this.points = points;
            this.color = color;
        }
    }

    /** The open batch of the given name, or null outside one. */
    @SuppressWarnings("unchecked")
    private static <V> Map<Integer, V> batch(long handle, String name) {
        Overlays.Record record = Overlays.get(handle);
        return record == null ? null : (Map<Integer, V>) record.properties.get(name);
    }

    @SuppressWarnings("unchecked")
    private static List<Link> links(long handle) {
        Overlays.Record record = Overlays.get(handle);
        return record == null ? null : (List<Link>) record.properties.get("links");
    }

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeClearLinks(long handle) {
        Overlays.Record record = Overlays.get(handle);
        if (record != null) {
            record.properties.remove("links");
        }
    }

    @Implementation
    protected static void nativeLoadLinkInfo(long handle, boolean enable) {
        Overlays.Record record = Overlays.get(handle);
        if (record == null) {
            return;
        }
        if (!enable) {
            record.properties.put("linkBatch", new TreeMap<Integer, Link>());
            return;
        }
        Map<Integer, Link> batch = batch(handle, "linkBatch");
        if (batch != null) {
            record.properties.remove("linkBatch");
            record.properties.put("links", new ArrayList<>(batch.values()));
        }
    }

    @Implementation
    protected static void nativeSetLink(long handle, FloatBuffer shape, int pointCount, int linkIndex, int color) {
        Map<Integer, Link> batch = batch(handle, "linkBatch");
        if (batch != null) {
            batch.put(linkIndex, new Link(Points.read(shape, pointCount), color));
        }
    }

    @Implementation
    protected static void nativeSetBounds(long handle, UTMK[] coords) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (UTMK point : coords) {
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        if (coords.length > 0) {
            Overlays.set(handle, "bounds", new UTMKBounds(minX, minY, maxX, maxY));
        }
    }

    @Implementation
    protected static void nativeLoadLinkColorInfo(long handle, boolean enable) {
        Overlays.Record record = Overlays.get(handle);
        if (record == null) {
            return;
        }
        if (!enable) {
            record.properties.put("colorBatch", new TreeMap<Integer, Integer>());
            return;
        }
        Map<Integer, Integer> batch = batch(handle, "colorBatch");
        List<Link> links = links(handle);
        record.properties.remove("colorBatch");
        if (batch == null || links == null) {
            return;
        }
        for (Map.Entry<Integer, Integer> entry : batch.entrySet()) {
            if (entry.getKey() >= 0 && entry.getKey() < links.size()) {
                links.get(entry.getKey()).color = entry.getValue();
            }
        }
    }

    @Implementation
    protected static void nativeSetLinkColor(long handle, int linkIndex, int color) {
        Map<Integer, Integer> batch = batch(handle, "colorBatch");
        if (batch != null) {
            batch.put(linkIndex, color);
        }
    }

    @Implementation
    protected static void nativeSetStartIndex(long handle, int startIndex) {
        Overlays.set(handle, "startIndex", startIndex);
    }

    @Implementation
    protected static void nativeSetBufferWidth(long handle, double bufferWidth) {
        Overlays.set(handle, "bufferWidth", bufferWidth);
    }

    @Implementation
    protected static void nativeSetStrokeWidth(long handle, int strokeWidth) {
        Overlays.set(handle, "strokeWidth", strokeWidth);
    }

    @Implementation
    protected static void nativeSetStrokeColor(long handle, int color) {
        Overlays.set(handle, "strokeColor", color);
    }

    @Implementation
    protected static void nativeSetPassedStrokeColor(long handle, int color) {
        Overlays.set(handle, "passedStrokeColor", color);
    }

    @Implementation
    protected static void nativeSetPassedFillColor(long handle, int color) {
        Overlays.set(handle, "passedFillColor", color);
    }

    @Implementation
    protected static void nativeSetNormalColor(long handle, int color) {
        Overlays.set(handle, "normalColor", color);
    }

    @Implementation
    protected static void nativeSetDisabledColor(long handle, int color) {
        Overlays.set(handle, "disabledColor", color);
    }

    @Implementation
    protected static void nativeApplyNormalColor(long handle, int colorMode) {
        Overlays.set(handle, "colorMode", colorMode);
    }

    @Implementation
    protected static void nativeSetHasPeriodicImage(long handle, boolean hasPeriodicImage) {
        Overlays.set(handle, "hasPeriodicImage", hasPeriodicImage);
    }

    @Implementation
    protected static void nativeSetPeriod(long handle, int period) {
        Overlays.set(handle, "period", period);
    }

    @Implementation
    protected static void nativeSetPeriodicImage(long handle, ResourceDescriptor image) {
        Overlays.set(handle, "periodicImage", image);
    }

    @Implementation
    protected static void nativeSetSplitCoord(long handle, Coord coord) {
        ShadowRoutePath.nativeSetSplitCoord(handle, coord);
    }

    @Implementation
    protected static void nativeSetSplitCoordAndCourse(long handle, Coord coord, float course) {
        ShadowRoutePath.nativeSetSplitCoordAndCourse(handle, coord, course);
    }

    @Implementation
    protected static void nativeSetSplitCoordAndCourseAndDistance(long handle, Coord coord, float course,
                                                                  float fullDistance, float drivenDistance) {
        ShadowRoutePath.nativeSetSplitCoordAndCourseAndDistance(handle, coord, course, fullDistance, drivenDistance);
    }

    /** The coordinate arrives as given (any Coord), so the engine converts it. */
    @Implementation
    protected static void nativeSetSplitCoordWithIndex(long handle, Coord coord, int index) {
        nativeSetSplitCoord(handle, coord);
        Overlays.set(handle, "splitIndex", index);
    }
}
