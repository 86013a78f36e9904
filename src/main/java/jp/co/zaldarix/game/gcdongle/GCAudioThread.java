/*
 * Declares native audio entry points; its private constructor runs the native audio init, and
 * NativeLibrary's static block loads the library.
 */
package jp.co.zaldarix.game.gcdongle;

import jp.co.zaldarix.game.nativeInterface.NativeLibrary;

public class GCAudioThread extends NativeLibrary
{

    private GCAudioThread()
    {
        gc_init_native_audio();
    }

    private static native void gc_init_native_audio();

    private static native int gc_feed_audio(byte abyte0[], int i);
}
