/*
 * Checks the traffic layer end to end against a local TrafficServer that serves per-type link
 * values and accepts one token. Each test resets the shared singletons, points the B2C session at
 * the server with a token of its own, shows a map and sets a main traffic id; the engine under
 * stub.mapengine then asks the library for that content's link states on its own thread, which is
 * why results are awaited with idleUntil. Covered are states mapped by an adaptor, caching between
 * requests, a rejected token, an unknown content id and raw values without an adaptor.
 */
package com.kt.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kt.maps.GMap.GTrafficState;
import com.kt.maps.internal.layer.LayerManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.mapengine.Engine;
import stub.server.TrafficServer;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

    /** Speeds ("max" values) to states. */
    private static final GMap.GTrafficLayerAdaptor BY_SPEED = new GMap.GTrafficLayerAdaptor() {
        @Override
        public GMap.GTrafficStateRequestType setTypeForRequestSpeedToState() {
            return GMap.GTrafficStateRequestType.GMAX;
        }

        @Override
        public GTrafficState speedToState(int linkId, int speed) {
            return speed >= 60 ? GTrafficState.GTrafficLight : speed >= 30 ? GTrafficState.GTrafficSlow
                    : speed >= 10 ? GTrafficState.GTrafficDelay : GTrafficState.GTrafficCongested;
        }
    };

    private TrafficServer server;
    private GMap map;
    private Engine engine;

    @Before
    public void setUp() {
        // Drops the GMapShared and key manager instances an earlier test built, so this test's map
        // starts without them.
        MapTestSupport.resetShared();
    }

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
        // Every test must call start, since server is set only there.
        server.close();
    }

    private void start(String serverToken, String token) throws IOException {
        // serverToken is the token the server accepts and token the one the library sends, so
        // start("right", "wrong") has its requests answered with 401.
        server = new TrafficServer(Map.of("max", Map.of(101, 70, 102, 40, 103, 5, 104, 20),
                "pane", Map.of(101, 3, 102, 0, 103, 1)), serverToken);
        GMapShared.setB2CSession(server.url());
        GMapShared.setB2CToken(token);
        map = MapTestSupport.showMap(new MapOptions());
        engine = MapTestSupport.engine(map);
    }

    private int[] mainLinkStates() {
        // The first load stores its result under "mainLinkStates" from a separate thread, so the
        // looper is run until it appears.
        MapTestSupport.idleUntil(() -> engine.settings.get("mainLinkStates") != null);
        return (int[]) engine.settings.get("mainLinkStates");
    }

    @Test
    public void showsTrafficOfContent() throws IOException {
        start("t", "t");
        map.setGTrafficLayerAdaptor(BY_SPEED, map.context);
        map.setMainTrafficID("1001");

        // Link 101 serves 70, Light; 102 serves 40, Slow; 103 serves 5, Congested.
        assertArrayEquals(new int[]{GTrafficState.GTrafficLight.ordinal(), GTrafficState.GTrafficSlow.ordinal(),
                GTrafficState.GTrafficCongested.ordinal()}, mainLinkStates());
        assertEquals(List.of("max"), server.types);
        // The bounds grown by 10000 on each side: 30000 m across a 400 px wide view.
        Engine.Camera camera = engine.camera();
        assertEquals(955000, camera.x, 1);
        assertEquals(1950000, camera.y, 1);
        // 75 m per pixel put into resolution = 512 / 2^zoom gives zoom = log2(512 / 75), about
        // 2.77.
        assertEquals(Math.log(512 / 75.0) / Math.log(2), camera.zoom, 1e-4);
    }

    @Test
    public void asksOnlyForLinksNotCachedUntilUpdate() throws IOException {
        start("t", "t");
        map.setGTrafficLayerAdaptor(BY_SPEED, map.context);
        map.setMainTrafficID("1001");
        mainLinkStates();

        LayerManager layers = map.getNativeManager().getLayerManager();
        // 102 comes from the states the first load kept and 104 (20 → Delay) is fetched, so the
        // server's second request holds only 104.
        assertArrayEquals(new int[]{GTrafficState.GTrafficSlow.ordinal(), GTrafficState.GTrafficDelay.ordinal()},
                layers.onNetworkLayerLinksSyncLoaded(new int[]{102, 104}));
        assertEquals(List.of(List.of(101, 102, 103), List.of(104)), server.asked);

        // An update asks again for every main link, all three of them already known, and the
        // engine records each link's state.
        map.updateNetworkLink();
        MapTestSupport.idleUntil(() -> engine.linkStates.size() == 3);
        assertEquals(Map.of(101, GTrafficState.GTrafficLight.ordinal(), 102, GTrafficState.GTrafficSlow.ordinal(),
                103, GTrafficState.GTrafficCongested.ordinal()), engine.linkStates);
        assertEquals(List.of(101, 102, 103), server.asked.get(2));
    }

    @Test
    public void wrongTokenReachesListenerAndSession() throws IOException {
        start("right", "wrong");
        final Object[] failure = new Object[2];
        // Registered on the shared instance, not on the map; the failing map is passed back with
        // the HTTP status.
        GMapShared.getInstance(map.context).setNetworkLayerDelegate(new GMapShared.GNetworkLayerListener() {
            @Override
            public void didTrafficRequestFail(GMap failedMap, int code) {
                failure[0] = failedMap;
                failure[1] = code;
            }
        });
        map.setMainTrafficID("1001");
        // The first load's rejection shows as the session status; the listener is checked only
        // after the update that follows.
        MapTestSupport.idleUntil(() -> GMapShared.getB2CSessionStatus() == GMapShared.B2CSessionStatus.RequireRefresh);

        map.updateNetworkLink();
        MapTestSupport.idleUntil(() -> failure[1] != null);
        assertSame(map, failure[0]);
        assertEquals(401, failure[1]);
        assertTrue(engine.linkStates.isEmpty());
    }

    @Test
    public void unknownContentIdChangesNothing() throws IOException {
        start("t", "t");
        Engine.Camera before = engine.camera();
        map.setMainTrafficID("9999");
        LayerManager layers = map.getNativeManager().getLayerManager();
        // Both loaders are called directly for the unknown id: the synchronous one returns null.
        assertNull(layers.onNetworkLayerMainLinksSyncLoaded("9999"));
        layers.onNetworkLayerMainLinksLoaded("9999");
        MapTestSupport.idle();

        // The id never reaches the engine, the zoom stays as before and no request reaches the
        // server.
        assertNull(engine.settings.get("networkContentId"));
        assertEquals(before.zoom, engine.camera().zoom, 0);
        assertTrue(server.asked.isEmpty());
        assertTrue(engine.linkStates.isEmpty());
    }

    @Test
    public void withoutAdaptorValuesOfManagersTypeAreStates() throws IOException {
        start("t", "t");
        map.setMainTrafficID("1001");

        // Without an adaptor the library requests "pane" values and uses them unchanged as states:
        // 3, 0 and 1 for links 101 to 103.
        assertArrayEquals(new int[]{3, 0, 1}, mainLinkStates());
        assertEquals(List.of("pane"), server.types);
    }
}
