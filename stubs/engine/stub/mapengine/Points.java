/*
 * Stand-in for the native map engine's coordinate intake (libmapengine is not rebuilt): the engine
 * keeps its own copy of the coordinates an overlay native is given.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;

import java.nio.FloatBuffer;

final class Points {

    private Points() {
    }

    static UTMK[] copy(UTMK[] points) {
        UTMK[] copy = new UTMK[points.length];
        for (int i = 0; i < points.length; i++) {
            copy[i] = new UTMK(points[i].x, points[i].y);
        }
        return copy;
    }

    /** Reads count points as 2*count floats from index 0, whatever the buffer's position and limit. */
    static UTMK[] read(FloatBuffer buffer, int count) {
        FloatBuffer all = buffer.duplicate();
        all.clear();
        UTMK[] points = new UTMK[count];
        for (int i = 0; i < count; i++) {
            points[i] = new UTMK(all.get(2 * i), all.get(2 * i + 1));
        }
        return points;
    }
}
