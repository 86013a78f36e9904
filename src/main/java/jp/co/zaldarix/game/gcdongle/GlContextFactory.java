/*
 * Creates each EGL context with no shared context, passing the attribute key held in
 * contextClientVersionKey with value 2. It destroys contexts on the same display when
 * GLSurfaceView releases them.
 */
package jp.co.zaldarix.game.gcdongle;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class GlContextFactory
    implements android.opengl.GLSurfaceView.EGLContextFactory
{

    private static int contextClientVersionKey = 12440;

    public EGLContext createContext(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig)
    {
        int version = 2;
        // The attribute list is key/value pairs ended by EGL_NONE.
        int versionSpecifier[] = {
            contextClientVersionKey, version, EGL10.EGL_NONE
        };
        return egl10.eglCreateContext(egldisplay, eglconfig, EGL10.EGL_NO_CONTEXT, versionSpecifier);
    }

    public void destroyContext(EGL10 egl10, EGLDisplay egldisplay, EGLContext eglcontext)

    {
        egl10.eglDestroyContext(egldisplay, eglcontext);
    }

}
