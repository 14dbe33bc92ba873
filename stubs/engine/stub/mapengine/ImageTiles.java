/*
 * Stand-in for the native map engine's image tile mode (libmapengine is not rebuilt): after each
 * camera change it asks the registered ImageTileProvider for the tiles covering the viewport, at
 * the order whose units per pixel are nearest the camera's resolution, on the image spec the
 * engine gives GMapShared, and keeps the images it gets back decoded in Engine.images.
 */
package stub.mapengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kt.maps.internal.ImageTileProvider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowBitmapFactory;

public final class ImageTiles implements Runnable {

    /** The engine's image spec, as it hands it to GMapShared. */
    private static final ShadowGMapShared SPEC = new ShadowGMapShared();

    private final Engine engine;
    private final ImageTileProvider provider;
    /** Tiles asked for and not yet answered, by "order/row/col". */
    public final Set<String> pending = ConcurrentHashMap.newKeySet();
    /** Tiles the provider could not deliver or whose body did not decode, by "order/row/col". */
    public final Set<String> failed = ConcurrentHashMap.newKeySet();

    ImageTiles(Engine engine, ImageTileProvider provider) {
        this.engine = engine;
        this.provider = provider;
        // Robolectric's legacy graphics otherwise make a bitmap of any bytes; a real decoder fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** The image tile state of an engine in image mode, or null. */
    public static ImageTiles of(Engine engine) {
        return engine.afterCameraChange instanceof ImageTiles ? (ImageTiles) engine.afterCameraChange : null;
    }

    static String key(int order, int row, int col) {
        return order + "/" + row + "/" + col;
    }

    /** Asks for the tiles covering the viewport that are neither held nor awaited. */
    @Override
    public void run() {
        Engine.Camera camera = engine.camera();
        float[] upps = SPEC.nativeGetUpps();
        float resolution = Engine.resolution(camera.zoom);
        int index = 0;
        for (int i = 1; i < upps.length; i++) {
            if (Math.abs(upps[i] - resolution) < Math.abs(upps[index] - resolution)) {
                index = i;
            }
        }
        int order = SPEC.nativeGetOrders()[index];
        int[] size = SPEC.nativeGetScales();
        double[] origin = SPEC.nativeGetOrigin();
        double[] bounds = SPEC.nativeGetBounds();
        double tileWidth = upps[index] * size[0];
        double tileHeight = upps[index] * size[1];

        double minX = bounds[2];
        double minY = bounds[3];
        double maxX = bounds[0];
        double maxY = bounds[1];
        float[][] corners = {{0, 0}, {engine.viewportWidth, 0}, {engine.viewportWidth, engine.viewportHeight},
                {0, engine.viewportHeight}};
        for (float[] corner : corners) {
            double[] p = engine.toModel(camera, corner[0], corner[1]);
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0]);
            maxY = Math.max(maxY, p[1]);
        }
        // Rows count northward from the origin, the south-west corner of the bounds.
        int firstCol = (int) Math.floor((Math.max(minX, bounds[0]) - origin[0]) / tileWidth);
        int lastCol = (int) Math.ceil((Math.min(maxX, bounds[2]) - origin[0]) / tileWidth) - 1;
        int firstRow = (int) Math.floor((Math.max(minY, bounds[1]) - origin[1]) / tileHeight);
        int lastRow = (int) Math.ceil((Math.min(maxY, bounds[3]) - origin[1]) / tileHeight) - 1;
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                String key = key(order, row, col);
                if (!engine.images.containsKey(key) && pending.add(key)) {
                    provider.requestTile(order, row, col);
                }
            }
        }
    }

    /** A tile's bytes from the provider: kept decoded, or a failure when they do not decode. */
    void received(int order, int row, int col, byte[] data) {
        String key = key(order, row, col);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            failed(order, row, col);
            return;
        }
        failed.remove(key);
        engine.images.put(key, bitmap);
        pending.remove(key);
        engine.requestFrame();
    }

    void failed(int order, int row, int col) {
        String key = key(order, row, col);
        failed.add(key);
        pending.remove(key);
    }
}
