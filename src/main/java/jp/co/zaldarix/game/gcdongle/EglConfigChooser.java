package jp.co.zaldarix.game.gcdongle;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EglConfigChooser
    implements android.opengl.GLSurfaceView.EGLConfigChooser
{

    /**
     * Must stay declared above configSpec: static fields initialize in order, so moving it below
     * would put 0 into the spec.
     */
    private static int glesVersionBit = 4;
    /**
     * EGL attributes ask for at least 4 bits each of red, green and blue plus the ES 2 renderable
     * type, ended by EGL_NONE (12344).
     */
    private static int configSpec[] = {
        12324, 4, 12323, 4, 12322, 4, 12352, glesVersionBit, 12344
    };
    /**
     * One-slot buffer that every getConfigAttrib call overwrites.
     */
    private int attribValue[];
    protected int alphaSize;
    protected int blueSize;
    protected int depthSize;
    protected int greenSize;
    protected int redSize;
    protected int stencilSize;

    /**
     * Returns 0 when the query fails, which then reads as a zero-bit size.
     */
    private int getConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig, int i)
    {
        if (egl10.eglGetConfigAttrib(egldisplay, eglconfig, i, attribValue))
        {
            return attribValue[0];
        } else
        {
            return 0;
        }
    }

    public EglConfigChooser(int i, int j, int k, int l, int i1, int j1)
    {
        attribValue = new int[1];
        redSize = i;
        greenSize = j;
        blueSize = k;
        alphaSize = l;
        depthSize = i1;
        stencilSize = j1;
    }


    /**
     * Depth and stencil are minimums, while red, green, blue and alpha must match exactly. With
     * (8,8,8,8,0,0) any depth passes. Returns null when nothing matches.
     */
    public EGLConfig findMatchingConfig(EGL10 egl10, EGLDisplay egldisplay, EGLConfig aeglconfig[])
    {
        EGLConfig eglconfig = null;
        int i = 0;

        int k;
        int j;
        int l;
        int i1;
        int j1;
        int k1;
        do
        {
            if (i >= aeglconfig.length)
            {
                break;
            }
            EGLConfig eglconfig1 = aeglconfig[i];
            k = getConfigAttrib(egl10, egldisplay, eglconfig1, 12325);
            j = getConfigAttrib(egl10, egldisplay, eglconfig1, 12326);
            if (k >= depthSize && j >= stencilSize)
            {
                l = getConfigAttrib(egl10, egldisplay, eglconfig1, 12324);
                i1 = getConfigAttrib(egl10, egldisplay, eglconfig1, 12323);
                j1 = getConfigAttrib(egl10, egldisplay, eglconfig1, 12322);
                k1 = getConfigAttrib(egl10, egldisplay, eglconfig1, 12321);
                if (l == redSize && i1 == greenSize && j1 == blueSize && k1 == alphaSize)
                {
                    return eglconfig1;
                }
            }
            i++;
        } while (true);
        return eglconfig;
    }

    public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay)
    {
        int ai[];
        int i;
        EGLConfig aeglconfig[];
        ai = new int[1];
        // The first call passes no array and only counts candidates. The second fills an array of
        // that size.
        egl10.eglChooseConfig(egldisplay, configSpec, null, 0, ai);
        i = ai[0];
        if (i <= 0)
        {
            throw new IllegalArgumentException("No matching specs");
        }
        aeglconfig = new EGLConfig[i];
        egl10.eglChooseConfig(egldisplay, configSpec, aeglconfig, i, ai);
        return findMatchingConfig(egl10, egldisplay, aeglconfig);
    }

}
