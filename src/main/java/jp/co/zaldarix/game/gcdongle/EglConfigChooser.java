/*
 * Picks the EGL config for a GLSurfaceView in two stages. chooseConfig asks EGL for every config
 * meeting a fixed minimum spec. findMatchingConfig then scans that list for the first config whose
 * depth and stencil are at least the requested sizes and whose red, green, blue and alpha sizes
 * equal the requested ones exactly. The constructor sets the requested sizes once, and a
 * one-element array is reused for every attribute read.
 */
package jp.co.zaldarix.game.gcdongle;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EglConfigChooser
    implements android.opengl.GLSurfaceView.EGLConfigChooser
{

    private static int glesVersionBit = 4;
    /**
     * The minimum spec is at least 4 bits each of red, green and blue, with renderable type
     * glesVersionBit, ended by EGL_NONE. glesVersionBit is declared above this array, so its value
     * 4 is already set when the array is built.
     */
    private static int configSpec[] = {
        EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, glesVersionBit, EGL10.EGL_NONE
    };
    /**
     * One-element out buffer that is shared by every getConfigAttrib call on this chooser.
     */
    private int attribValue[];
    /**
     * These are the requested sizes: red, green, blue and alpha must match exactly, while depth
     * and stencil are only lower bounds.
     */
    protected int alphaSize;
    protected int blueSize;
    protected int depthSize;
    protected int greenSize;
    protected int redSize;
    protected int stencilSize;

    private int getConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig, int attribute)
    {
        // A failed query returns 0, so that attribute counts as size 0. It then passes a requested
        // minimum of 0 but fails any positive request.
        if (egl10.eglGetConfigAttrib(egldisplay, eglconfig, attribute, attribValue))
        {
            return attribValue[0];
        } else
        {
            return 0;
        }
    }

    public EglConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil)
    {
        attribValue = new int[1];
        redSize = red;
        greenSize = green;
        blueSize = blue;
        alphaSize = alpha;
        depthSize = depth;
        stencilSize = stencil;
    }


    /**
     * Returns the first match in array order, or null if none qualifies. With sizes 8,8,8,8,0,0, a
     * config with 24-bit depth and 8 bits per colour channel is accepted. A 5-6-5 config with no
     * alpha is skipped.
     */
    public EGLConfig findMatchingConfig(EGL10 egl10, EGLDisplay egldisplay, EGLConfig aeglconfig[])
    {
        EGLConfig eglconfig = null;
        int i = 0;

        int depth;
        int stencil;
        int red;
        int green;
        int blue;
        int alpha;
        do
        {
            if (i >= aeglconfig.length)
            {
                break;
            }
            EGLConfig candidate = aeglconfig[i];
            depth = getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_DEPTH_SIZE);
            stencil = getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_STENCIL_SIZE);
            // Depth and stencil are checked first, so the four colour queries run only for configs
            // that pass.
            if (depth >= depthSize && stencil >= stencilSize)
            {
                red = getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_RED_SIZE);
                green = getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_GREEN_SIZE);
                blue = getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_BLUE_SIZE);
                alpha = getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_ALPHA_SIZE);
                if (red == redSize && green == greenSize && blue == blueSize && alpha == alphaSize)
                {
                    return candidate;
                }
            }
            i++;
        } while (true);
        return eglconfig;
    }

    public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay)
    {
        int configCountOut[];
        int configCount;
        EGLConfig aeglconfig[];
        configCountOut = new int[1];
        // With a null array this first call only writes the number of matching configs into
        // configCountOut.
        egl10.eglChooseConfig(egldisplay, configSpec, null, 0, configCountOut);
        configCount = configCountOut[0];
        // If no config meets the minimum spec, this throws before any array is allocated.
        if (configCount <= 0)
        {
            throw new IllegalArgumentException("No matching specs");
        }
        aeglconfig = new EGLConfig[configCount];
        // The second call fills an array sized from the first count.
        egl10.eglChooseConfig(egldisplay, configSpec, aeglconfig, configCount, configCountOut);
        // This can return null when a config meets the minimum spec but none matches the exact
        // RGBA sizes.
        return findMatchingConfig(egl10, egldisplay, aeglconfig);
    }

}
