package com.kt.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.kt.geom.model.UTMK;
import com.kt.maps.model.Viewpoint;
import com.kt.maps.util.GMapKeyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void showsMap() throws Exception {
        GMapKeyManager.getInstance().setExpire();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GMap[] ready = new GMap[1];
        GMapView view = new GMapView(activity, new MapOptions().viewpoint(new Viewpoint(new UTMK(950000, 1950000), 8, 0, 0)));
        view.setOnMapReadyListener(new OnMapReadyListener() {
            public void onMapReady(GMap map) { ready[0] = map; }
            public void onFailReadyMap(GMapResultCode code) { fail("" + code); }
        });
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        TextureView tv = (TextureView) view.map.getView();
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 800);
        for (int i = 0; i < 200 && ready[0] == null; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        assertNotNull(ready[0]);
        Viewpoint vp = ready[0].getViewpoint();
        assertNotNull(vp);
        assertEquals(950000, ((UTMK) vp.center).x, 0.01);
        System.out.println("res=" + ready[0].getResolution() + " code=" + ready[0].getResultCode());
    }
}
