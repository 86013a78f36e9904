/*
 * Tests EglConfigChooser against FakeEgl, a hand-written EGL10 whose configs carry attributes from
 * a map. config registers each config's six sizes under identity keys; FakeEgl answers
 * eglGetConfigAttrib from that map and records the attribute list passed to eglChooseConfig. One
 * test checks which config findMatchingConfig picks from a list. The other checks that
 * chooseConfig asks for ES 2 candidates, ends the request list with EGL_NONE and throws when
 * nothing is offered.
 */
package jp.co.zaldarix.game.gcdongle;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@RunWith(RobolectricTestRunner.class)
public class EglConfigChooserTest {
    /**
     * EGLConfig instances are anonymous subclasses without equals or hashCode, so each one is a
     * distinct key. Only the six attributes set by config are defined for it.
     */
    private final Map<EGLConfig, Map<Integer, Integer>> attributes = new HashMap<>();

    /**
     * Argument order is red, green, blue, alpha, depth and stencil, the same order as the
     * EglConfigChooser constructor arguments used below.
     */
    private EGLConfig config(int red, int green, int blue, int alpha, int depth, int stencil) {
        EGLConfig config = new EGLConfig() {};
        attributes.put(config, Map.of(EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue,
                EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil));
        return config;
    }

    @Test
    public void matchNeedsExactColourAndAtLeastTheDepthAndStencil() {
        // Asks for 8-bit RGBA, at least 16 depth bits and at least 8 stencil bits.
        EglConfigChooser chooser = new EglConfigChooser(8, 8, 8, 8, 16, 8);
        EGLConfig shallow = config(8, 8, 8, 8, 8, 8);
        EGLConfig noStencil = config(8, 8, 8, 8, 24, 0);
        EGLConfig rgb565 = config(5, 6, 5, 0, 24, 8);
        EGLConfig noAlpha = config(8, 8, 8, 0, 24, 8);
        EGLConfig wider = config(10, 10, 10, 8, 24, 8);
        EGLConfig good = config(8, 8, 8, 8, 24, 8);
        // Each early config misses one rule. shallow has 8 depth bits, below 16. noStencil has 0
        // stencil bits, below 8. rgb565 and wider have the wrong colour sizes, and noAlpha has 0
        // alpha bits. good matches and comes before the exact (16, 8) config, and good is the one
        // returned.
        EGLConfig[] configs = {shallow, noStencil, rgb565, noAlpha, wider, good, config(8, 8, 8, 8, 16, 8)};
        assertSame(good, chooser.findMatchingConfig(new FakeEgl(), null, configs));
        // Without good or the exact config, no candidate matches and the result is null.
        assertNull(chooser.findMatchingConfig(new FakeEgl(), null, new EGLConfig[] {shallow, noStencil, rgb565, noAlpha, wider}));
    }

    @Test
    public void chooseConfigAsksForEs2CandidatesAndFailsWithoutAny() {
        // Depth and stencil of 0 mean any depth or stencil is enough, so only colour and alpha
        // decide.
        EglConfigChooser chooser = new EglConfigChooser(8, 8, 8, 8, 0, 0);
        EGLConfig good = config(8, 8, 8, 8, 0, 0);
        // rgb565 is offered first and must be skipped in favour of good.
        FakeEgl egl = new FakeEgl(config(5, 6, 5, 0, 16, 0), good);
        assertSame(good, chooser.chooseConfig(egl, null));
        // The attribute list handed to eglChooseConfig must end with EGL_NONE.
        assertEquals(EGL10.EGL_NONE, egl.spec[egl.spec.length - 1]);
        // Walks the list as key/value pairs looking for EGL_RENDERABLE_TYPE set to 4, the EGL
        // value of the OpenGL ES 2 bit.
        boolean es2 = false;
        for (int i = 0; i + 1 < egl.spec.length; i += 2)
            es2 |= egl.spec[i] == EGL10.EGL_RENDERABLE_TYPE && egl.spec[i + 1] == 4;
        assertTrue(es2);
        // A fake that offers no configs makes chooseConfig throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> chooser.chooseConfig(new FakeEgl(), null));
    }

    /** Offers the given configs with their attributes; EGL10's own implementation cannot load on the host. */
    private class FakeEgl implements EGL10 {
        /**
         * Configs that eglChooseConfig reports, in this order.
         */
        final EGLConfig[] available;
        /**
         * Last attribute list passed to eglChooseConfig, kept so the test can inspect it.
         */
        int[] spec;

        FakeEgl(EGLConfig... available) { this.available = available; }

        /**
         * Supports the usual two calls. With a null array only the count is filled in; with an
         * array the offered configs are copied into it first. The count is always the full number
         * offered, and the call always succeeds.
         */
        public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] count) {
            this.spec = spec;
            if (configs != null)
                System.arraycopy(available, 0, configs, 0, available.length);
            count[0] = available.length;
            return true;
        }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
            // Looks up a value that config stored. Any attribute other than those six has no
            // entry.
            value[0] = attributes.get(config).get(attribute);
            return true;
        }
        /**
         * The remaining EGL10 methods return false, null or EGL_SUCCESS and do nothing else.
         */
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] count) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int which) { return null; }
        public EGLDisplay eglGetDisplay(Object n) { return null; }
        public int eglGetError() { return EGL10.EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int name) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int engine, Object b) { return false; }
    }
}
