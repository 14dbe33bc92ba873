package com.kt.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kt.geom.model.UTMK;
import com.kt.maps.model.Viewpoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.mapengine.Engine;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
    }

    @Test
    public void showsMap() {
        GMap map = MapTestSupport.showMap(new MapOptions().viewpoint(new Viewpoint(new UTMK(950000, 1950000), 8, 0, 0)));
        Viewpoint viewpoint = map.getViewpoint();
        assertNotNull(viewpoint);
        assertEquals(950000, ((UTMK) viewpoint.center).x, 0.01);
        Engine engine = MapTestSupport.engine(map);
        assertTrue(engine.started);
        MapTestSupport.idleUntil(() -> engine.drawnFrames.get() > 0);
    }
}
