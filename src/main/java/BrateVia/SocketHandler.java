package BrateVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import javax.net.ssl.SSLSocket;

/**
 * Socket base: reads the socket on its own thread and raises the connection events:
 * data read, status when started and when the peer closes, errors, flush after a send.
 */
public abstract class SocketHandler {
    public static final byte[] DEFAULT_BUFFER = new byte[0];
    private static final int READ_SIZE = 8192;

    private final ConnectionEvents events;
    private final Socket socket;
    protected final Object context;

    /** @param events receives the events; null sends them to this handler. */
    protected SocketHandler(ConnectionEvents events, Socket socket, Object context) {
        this.events = events != null ? events : (ConnectionEvents) this;
        this.socket = socket;
        this.context = context;
    }

    public boolean isSecure() {
        return socket instanceof SSLSocket;
    }

    /** Starts reading the socket. */
    public void start() {
        events.updateFlags();
        events.setActive(true);
        events.sendStatus(1, "Connected to " + SocketUtils.getRemoteAddress(socket) + ":" + SocketUtils.getRemotePort(socket));
        Thread reader = AbstractRandom.newThread(this::readLoop);
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends data to the peer. */
    public void send(byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw SocketUtils.fromIOException(e);
        }
        events.flushOutput();
    }

    public void close() {
        events.setActive(false);
        try {
            socket.close();
        } catch (IOException e) {
            events.sendWarning(306, EdiException.describe(e));
        }
    }

    private void readLoop() {
        byte[] buf = new byte[READ_SIZE];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                // data received on this (client) side
                events.writeData(Arrays.copyOf(buf, n), false);
            }
            events.setActive(false);
            events.sendStatus(0, "Connection closed by peer.");
        } catch (IOException e) {
            if (events.isActive()) {
                events.setActive(false);
                events.sendError(306, EdiException.describe(e));
            }
        }
    }
}
