/*
 * Robolectric shadow, a host stand-in for android.net.LocalSocket (used under Robolectric only).
 * Sockets handed out by ShadowLocalServerSocket.accept() read from their JDK UNIX-domain channel;
 * any other LocalSocket falls through to the real code.
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    @RealObject
    private LocalSocket realSocket;
    private SocketChannel channel;
    private InputStream input;

    void setChannel(SocketChannel accepted) {
        channel = accepted;
    }

    @Implementation
    protected synchronized InputStream getInputStream() throws IOException {
        if (channel == null) {
            return reflector(LocalSocketReflector.class, realSocket).getInputStream();
        }
        if (input == null) {
            input = Channels.newInputStream(channel);
        }
        return input;
    }

    @Implementation
    protected void close() throws IOException {
        if (channel == null) {
            reflector(LocalSocketReflector.class, realSocket).close();
            return;
        }
        channel.close();
    }

    @ForType(LocalSocket.class)
    interface LocalSocketReflector {
        @Direct
        InputStream getInputStream() throws IOException;

        @Direct
        void close() throws IOException;
    }
}
