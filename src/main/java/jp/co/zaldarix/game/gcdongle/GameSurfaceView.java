/*
 * GL view that installs a context factory requesting version 2 and a config chooser for exact
 * 8-bit RGBA with no depth or stencil minimum. start attaches a GameRenderer and switches to
 * on-demand drawing. requestRenderIfActive asks for a frame only while a renderer is set, and stop
 * detaches the renderer so later GL callbacks skip native drawing.
 */
package jp.co.zaldarix.game.gcdongle;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class GameSurfaceView extends GLSurfaceView
{

    private GameRenderer renderer;

    public GameSurfaceView(Context context)
    {

        super( context );

        renderer = null;
        // The factory and the chooser must be set before setRenderer, which start calls later.
        setEGLContextFactory(new GlContextFactory());
        setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 0, 0));
        // A translucent surface can carry alpha.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * GLSurfaceView accepts setRenderer only once per view, so start can run only once.
     */
    public void start()
    {
        renderer = new GameRenderer(this);
        // setRenderer creates the GL thread, so it has to come before setRenderMode.
        setRenderer(renderer);
        // Frames draw only on requestRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Requests the first frame; with when-dirty mode, nothing draws until it is asked for.
        requestRenderIfActive();
    }

    public void stop()
    {
        renderer.detach();
        renderer = null;
    }

    public void requestRenderIfActive()
    {
        if (renderer != null)
        {
            requestRender();
        }
    }


}
