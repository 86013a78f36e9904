/*
 * Base class whose static block loads the gcclient library before any subclass method runs.
 */
package jp.co.zaldarix.game.nativeInterface;

public class NativeLibrary
{
    static {
        try {
                System.loadLibrary("gcclient");
        } catch (NoClassDefFoundError e) {
            // Only a NoClassDefFoundError whose message ends with GCAudioThread is swallowed; any
            // other is rethrown.
            if(!e.getMessage().endsWith("GCAudioThread"))
                throw e;
        }
    }

    protected NativeLibrary() {
    }
}
