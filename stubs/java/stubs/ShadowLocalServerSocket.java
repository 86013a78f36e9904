/*
 * Robolectric shadow, a host stand-in for android.net.LocalServerSocket (used under Robolectric
 * only). The real class cannot create sockets on the host, so the named socket becomes a JDK
 * UNIX-domain server socket at <java.io.tmpdir>/<name>, where the stand-in native library
 * (stubs/native/gcclient.c) connects.
 */
package stubs;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private ServerSocketChannel channel;
    private Path path;
    private Object fileKey;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        path = Path.of(System.getProperty("java.io.tmpdir"), name);
        Files.deleteIfExists(path); // stale file from an earlier run
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(UnixDomainSocketAddress.of(path));
        fileKey = fileKey(path);
    }

    /** Blocks until a client connects; throws once close() has been called. */
    @Implementation
    protected LocalSocket accept() throws IOException {
        if (channel == null) {
            throw new IOException("socket not created");
        }
        SocketChannel accepted = channel.accept();
        LocalSocket socket = new LocalSocket();
        ShadowLocalSocket shadow = Shadow.extract(socket);
        shadow.setChannel(accepted);
        return socket;
    }

    /** Wakes a blocked accept and removes the file, unless a newer socket now owns the name. */
    @Implementation
    protected void close() throws IOException {
        if (channel == null) {
            return;
        }
        channel.close();
        if (fileKey != null && Objects.equals(fileKey, fileKey(path))) {
            Files.deleteIfExists(path);
        }
    }

    private static Object fileKey(Path p) {
        try {
            return Files.readAttributes(p, BasicFileAttributes.class).fileKey();
        } catch (IOException e) {
            return null;
        }
    }
}
