/*
 * Renderer that forwards GL surface creation, resizes and frame draws to the native GCRender calls
 * while it is attached to a surface view. After detach clears the view, all three callbacks skip
 * the native calls. Each frame clears colour and depth to opaque black before native rendering
 * draws.
 */
package jp.co.zaldarix.game.gcdongle;

import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.zaldarix.game.nativeInterface.GCRender;

class GameRenderer
    implements android.opengl.GLSurfaceView.Renderer
{

    /**
     * These hold the last surface size reported by GLSurfaceView.
     */
    public int width = 0;
    public int height = 0;
    private GameSurfaceView surfaceView = null;

    public GameRenderer(GameSurfaceView gameSurfaceView)
    {
        surfaceView = gameSurfaceView;
    }

    public void detach()
    {
        surfaceView = null;
    }




    public void onDrawFrame(GL10 gl10)
    {
        if (surfaceView != null)
        {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GCRender.render();
        }
    }

    public void onSurfaceChanged(GL10 gl10, int w, int h)
    {
        width = w;
        height = h;
        // The size is recorded even after detach, but it reaches native code only while attached.
        if(surfaceView != null) {
            GCRender.resizeScreen(w, h);
        }
    }

    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
    {
        if (surfaceView != null)
        {
            GCRender.initialize();
        }
    }
}
