/*
 * Stand-in for the native map engine's RenderScheduler natives (libmapengine is not rebuilt): the
 * scheduler given to initJni is asked for frames until destroyJni, and each frame moves the camera.
 */
package stub.mapengine;

import com.kt.maps.internal.RenderScheduler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = RenderScheduler.class, isInAndroidSdk = false)
public class ShadowRenderScheduler {

    @RealObject
    private RenderScheduler realObject;

    @Implementation
    protected void initJni(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.scheduler = realObject;
        }
    }

    @Implementation
    protected void destroyJni(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.scheduler = null;
        }
    }

    @Implementation
    protected void onRenderFrame(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.onRenderFrame();
        }
    }
}
