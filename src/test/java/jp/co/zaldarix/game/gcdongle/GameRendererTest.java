/*
 * Drives GameRenderer's GLSurfaceView callbacks by hand and checks the surface size they record,
 * before and after detach. It also starts and stops a GameSurfaceView.
 */
package jp.co.zaldarix.game.gcdongle;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {
    @Test
    public void callbacksDriveGCRenderUntilDetachedAndKeepTheSize() {
        // Null GL objects are passed throughout, so the callbacks are exercised without a real GL
        // context.
        GameRenderer renderer = new GameRenderer(new GameSurfaceView(RuntimeEnvironment.getApplication()));
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        renderer.onDrawFrame(null);
        assertEquals(1280, renderer.width);
        assertEquals(720, renderer.height);

        // After detach, the callbacks still run without throwing and still record the new surface
        // size.
        renderer.detach();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 360);
        renderer.onDrawFrame(null);
        assertEquals(640, renderer.width);
        assertEquals(360, renderer.height);
    }

    @Test
    public void surfaceDrawsOnlyWhenAskedOnceStarted() {
        GameSurfaceView view = new GameSurfaceView(RuntimeEnvironment.getApplication());
        view.start();
        // Once started, the view renders only when a render is requested.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        view.stop();
        // A render request after stop must not throw; the test has no further check.
        view.requestRenderIfActive();
    }
}
