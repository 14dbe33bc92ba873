/*
 * Tests image-tile mode against a stub tile server and a stub map engine. Each test shows a map in
 * image mode, waits until the engine has no pending tile, and then checks what the server was
 * asked for and what the engine holds. Tiles are keyed "level/row/col", and the URL path names
 * them in hex or in decimal. The shared image spec and server URL are process-wide, so setUp
 * points them at a fresh server and tearDown clears them.
 */
package com.kt.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.kt.geom.model.UTMK;
import com.kt.maps.internal.model.ImageTileSet;
import com.kt.maps.internal.model.ImageTileSpec;
import com.kt.maps.model.Viewpoint;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.mapengine.Engine;
import stub.mapengine.ImageTiles;
import stub.server.TileServer;

@RunWith(RobolectricTestRunner.class)
public class ImageTileTest {

    /** At zoom 9 (1 m per pixel, order 9) its centre lies in tile row 2519 (0x9d7), column 1015 (0x3f7). */
    private static final Viewpoint PLACE = new Viewpoint(new UTMK(960000, 1945000), 9, 0, 0);

    /**
     * Stub HTTP server that serves tiles and records each request path; a new one is made for
     * every test.
     */
    private TileServer server;

    @Before
    public void setUp() throws IOException {
        server = new TileServer();
        MapTestSupport.resetShared();
        GMapShared.setServerUrl(server.url());
    }

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
        server.stop();
        // Clears the URL that points at the server just stopped.
        GMapShared.setServerUrl(null);
    }

    private static GMap showImageMap(Viewpoint viewpoint) {
        return MapTestSupport.showMap(new MapOptions().tileMode(GMap.TileMode.image).viewpoint(viewpoint));
    }

    private static ImageTiles awaitTiles(GMap map) {
        ImageTiles tiles = ImageTiles.of(MapTestSupport.engine(map));
        // Waits until no tile request is left pending in the stub engine, so later checks see
        // every tile as either decoded or failed.
        MapTestSupport.idleUntil(() -> tiles.pending.isEmpty());
        return tiles;
    }

    private static ImageTileSpec spec() {
        return GMapShared.getInstance(RuntimeEnvironment.getApplication()).getImageMapSpec();
    }

    private int tileRequests() {
        int count = 0;
        for (String path : server.requests()) {
            // The map also fetches a logo from the same server, so that path is left out and only
            // tile requests are counted.
            if (!path.equals("/logo.png")) {
                count++;
            }
        }
        return count;
    }

    /** Every order-9 tile under the viewport is held as a decoded bitmap. */
    private static void assertViewportCovered(Engine engine) {
        double[] southWest = engine.toModel(0, MapTestSupport.HEIGHT);
        double[] northEast = engine.toModel(MapTestSupport.WIDTH, 0);
        // Rows and columns come from subtracting the fixed offsets and dividing by 256 pixels at 1
        // m per pixel. For PLACE: (1945000 - 1300000) / 256 = 2519.5, giving row 2519, and (960000
        // - 700000) / 256 = 1015.6, giving column 1015.
        for (int row = (int) ((southWest[1] - 1300000) / 256); row <= (int) ((northEast[1] - 1300000) / 256); row++) {
            for (int col = (int) ((southWest[0] - 700000) / 256); col <= (int) ((northEast[0] - 700000) / 256); col++) {
                Object tile = engine.images.get("9/" + row + "/" + col);
                assertTrue(row + "/" + col, tile instanceof Bitmap && ((Bitmap) tile).getWidth() == 256);
            }
        }
    }

    @Test
    public void fetchesShowsAndCachesTheViewportTiles() {
        // Starts elsewhere at zoom 7, so the order-9 tiles are loaded by the move and not by the
        // first show.
        GMap map = showImageMap(new Viewpoint(new UTMK(900000, 1800000), 7, 0, 0));
        Engine engine = MapTestSupport.engine(map);
        map.moveTo(PLACE);
        awaitTiles(map);
        assertViewportCovered(engine);
        int fetched = tileRequests();

        // Empties the engine's decoded images; moving back must fill them again.
        map.clearImage();
        assertTrue(engine.images.isEmpty());
        map.moveTo(PLACE);
        ImageTiles tiles = awaitTiles(map);
        assertViewportCovered(engine);
        assertTrue(tiles.failed.isEmpty());
        // The request count is unchanged, so the second fill was served without asking the server
        // again.
        assertEquals(fetched, tileRequests());
    }

    @Test
    public void namesTilesInHexOrDecimal() {
        GMap map = showImageMap(PLACE);
        awaitTiles(map);
        // Hex naming pads the level to two digits and the row and column to eight hex digits.
        assertTrue(server.requests().contains("/L09/R000009d7/C000003f7.png"));

        // The flag is changed on the shared spec, and the server is switched too, so it answers
        // the decimal paths.
        spec().isHex = false;
        server.setHex(false);
        map.clearImage();
        map.moveTo(PLACE);
        ImageTiles tiles = awaitTiles(map);
        assertTrue(server.requests().contains("/L9/R2519/C1015.png"));
        assertTrue(tiles.failed.isEmpty());
        assertViewportCovered(MapTestSupport.engine(map));
    }

    @Test
    public void tileTheServerLacksReachesTheEngineAsAFailure() {
        for (ImageTileSet tileSet : spec().tileSets.tileSetList) {
            // Every tile set is pointed at a path prefix the server has no tiles under.
            tileSet.href = server.url() + "missing/";
        }
        GMap map = showImageMap(PLACE);
        ImageTiles tiles = awaitTiles(map);
        assertTrue(server.requests().contains("/missing/L09/R000009d7/C000003f7.png"));
        // The failure is reported under the decimal engine key, even though the request path was
        // in hex.
        assertTrue(tiles.failed.contains("9/2519/1015"));
        assertTrue(MapTestSupport.engine(map).images.isEmpty());
    }
}
