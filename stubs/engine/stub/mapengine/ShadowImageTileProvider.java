/*
 * Stand-in for the native map engine's ImageTileProvider natives (libmapengine is not rebuilt): the
 * provider given to nativeInit is asked for the tiles of an image-mode engine, and hands their
 * bytes, or their failure, back to it.
 */
package stub.mapengine;

import com.kt.maps.internal.ImageTileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = ImageTileProvider.class, isInAndroidSdk = false)
public class ShadowImageTileProvider {

    @RealObject
    private ImageTileProvider realObject;

    @Implementation
    protected void nativeInit(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null && engine.tileMode == 1) {
            engine.afterCameraChange = new ImageTiles(engine, realObject);
        }
    }

    @Implementation
    protected void nativeSetTileImage(long handle, int order, int row, int column, byte[] data) {
        Engine engine = Engine.get(handle);
        ImageTiles tiles = engine == null ? null : ImageTiles.of(engine);
        if (tiles != null) {
            tiles.received(order, row, column, data);
        }
    }

    @Implementation
    protected void nativeSetTileFailed(long handle, int order, int row, int column) {
        Engine engine = Engine.get(handle);
        ImageTiles tiles = engine == null ? null : ImageTiles.of(engine);
        if (tiles != null) {
            tiles.failed(order, row, column);
        }
    }
}
