/*
 * Static wrappers for native init, resize and render. GameRenderer calls them from its
 * surface-created, surface-changed and draw callbacks, in that order.
 */
package jp.co.zaldarix.game.nativeInterface;

/**
 * JNI呼び出し関連のラッパー クラスです
 */
public class GCRender extends NativeLibrary
{

    private GCRender()
    {
    }


    private static native void gc_init();
    public static void initialize()
    {
        gc_init();
    }


    private static native void gc_resize_screen(int width, int height);
    public static void resizeScreen(int width, int height)
    {
        gc_resize_screen(width, height);
    }


    private static native void gc_render();
    public static void render()
    {
        gc_render();
    }
}
