/*
 * Stand-in for the native map engine's RoutePath natives (libmapengine is not rebuilt): keeps the
 * route, its periodic image and its split coordinate in the overlay registry.
 */
package stub.mapengine;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.overlay.RoutePath;

import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RoutePath.class, isInAndroidSdk = false)
public class ShadowRoutePath {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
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
    protected static void nativeSetPoints(long handle, FloatBuffer coords, int length) {
        Overlays.set(handle, "points", Points.read(coords, length));
    }

    @Implementation
    protected static void nativeSetPeriodicImage(long handle, ResourceDescriptor image) {
        Overlays.set(handle, "periodicImage", image);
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
    protected static void nativeSetStrokeColor(long handle, int strokeColor) {
        Overlays.set(handle, "strokeColor", strokeColor);
    }

    @Implementation
    protected static void nativeSetFillColor(long handle, int fillColor) {
        Overlays.set(handle, "fillColor", fillColor);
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
    protected static void nativeSetSplitCoord(long handle, Coord position) {
        UTMK utmk = UTMK.valueOf(position);
        Overlays.set(handle, "splitCoord", new UTMK(utmk.x, utmk.y));
    }

    @Implementation
    protected static void nativeSetSplitCoordAndCourse(long handle, Coord position, float course) {
        nativeSetSplitCoord(handle, position);
        Overlays.set(handle, "course", course);
    }

    @Implementation
    protected static void nativeSetSplitCoordAndCourseAndDistance(long handle, Coord position, float course,
                                                                  float fullDistance, float drivenDistance) {
        nativeSetSplitCoordAndCourse(handle, position, course);
        Overlays.set(handle, "fullDistance", fullDistance);
        Overlays.set(handle, "drivenDistance", drivenDistance);
    }
}
