/*
 * Static facade over the native client. Each public method forwards its arguments unchanged to a
 * private native method and returns that method's result, if any. The calls cover setup (create,
 * server address, security token, local socket name, audio settings), a receive call, and sending
 * key input, device axes, mouse events and device plug and unplug events. They also cover reading
 * the close reason and key the server side reported. All state lives on the native side, and no
 * instance can be made; the library loads through NativeLibrary.
 */
package jp.co.zaldarix.game.nativeInterface;

public class GCGamePad extends NativeLibrary
{
    /**
     * The private constructor allows only static use.
     */
    private GCGamePad()
    {
    }

    public static int create()
    {
        return gc_create();
    }

    public static void setServerAddress(String hostname, int port)
    {
        gc_set_server_address(hostname, port);
    }

    public static void stop()
    {
        gc_stop();
    }

    public static void receive()
    {
        gc_receiver();
    }

    public static void setSecurityToken(String s)
    {
        gc_set_security_token(s);
    }

    /**
     * Each native declaration's name and signature must match an exported symbol in the loaded
     * library, or the first call throws UnsatisfiedLinkError.
     */
    private static native int gc_create();

    private static native void gc_destroy();

    private static native void gc_set_server_address(String s, int i);

    private static native void gc_set_security_token(String s);

    private static native void gc_stop();

    private static native void gc_receiver();


    private static native boolean gc_set_localsocket_name(String s);

    public static boolean setLocalsocketName(String s)
    {
        return gc_set_localsocket_name(s);
    }

    private static native int gc_get_server_side_close_reason();

    /**
     * Returns whatever integer the native side holds; the meaning of each value is decided there.
     */
    public static int getServerSideCloseReason()
    {
        return gc_get_server_side_close_reason();
    }

    private static native int gc_get_server_side_close_key();

    public static int getServerSideCloseKey()
    {
        return gc_get_server_side_close_key();
    }

    private static native boolean gc_set_opensles_audio(int i, int j);

    public static boolean setOpenslesAudio(int i, int j)
    {
        return gc_set_opensles_audio(i, j);
    }

    private static native void gc_audio_pause(int i);

    public static void pauseAudio(int i)
    {
        gc_audio_pause(i);
    }

    private static native boolean gc_send_input(int i, int j);

    /**
     * Argument order is kept: input is passed first and value second.
     */
    public static boolean sendInput(int input, int value)
    {
        return gc_send_input(input, value);
    }

    private static native boolean gc_send_device_axis(int i, int j, int k);

    public static boolean sendDeviceAxis(int playerIndex, int axis, int value)
    {
        return gc_send_device_axis(playerIndex, axis, value);
    }

    private static native boolean gc_send_mouse(int i, int j, int k, int l);

    public static boolean sendMouse(int i, int j, int k, int l)
    {
        return gc_send_mouse(i, j, k, l);
    }

    private static native boolean gc_send_multitouch_move(int i, int j, int k, int l);

    private static native boolean gc_send_device_plugged(int i, String s, int j);

    /**
     * name goes as the middle argument, between playerIndex and axisCount.
     */
    public static boolean sendDevicePlugged(int playerIndex, String name, int axisCount)
    {
        return gc_send_device_plugged(playerIndex, name, axisCount);
    }

    private static native void gc_send_device_unplugged(int i);

    public static void sendDeviceUnplugged(int i)
    {
        gc_send_device_unplugged(i);
    }

    private static native void gc_set_touch_input_name(String s);

    public static void setTouchInputName(String s)
    {
        gc_set_touch_input_name(s);
    }
}
