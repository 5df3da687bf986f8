/*
 * Adapts a socket to a SocketEventHandler: every send, flush and data callback is forwarded to the
 * handler, tagged with the owner name given at construction. The active flag and a one-shot
 * data-packet filter for secure connections are kept per instance, and cloning is refused.
 */
package BrateVia;

import java.net.Socket;

public class SocketConnection extends SocketHandler implements ConnectionEvents, Cloneable {
    private SocketEventHandler handler = null;
    private int flags = 0;
    protected boolean active = false;
    protected String owner = null;
    private byte[] buffer = SocketHandler.DEFAULT_BUFFER;

    /**
     * The parent gets a null first argument; owner labels every event passed to the handler.
     */
    SocketConnection(SocketEventHandler handler, Socket socket, Object context, String name) {
        super(null, socket, context);
        this.handler = handler;
        this.owner = name;
    }

    public void logMessage(String msg) {
        // Messages are dropped when no connection logger is set.
        if (ConnectionLog.getLogger() != null) {
            ConnectionLog.getLogger().log(msg);
        }

    }

    public String getLogName() {
        if (ConnectionLog.getLogger() != null) {
            return ConnectionLog.getLogger().getName();
        } else {
            // Returns '*' when no logger is set.
            return "*";
        }
    }

    @Override
    public void setActive(boolean value) {
        this.active = value;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    public String getOwner() {
        return this.owner;
    }

    @Override
    public void updateFlags() {
        // Flags are nonzero only for a secure connection; writeData reads and clears them.
        this.flags = this.isSecure() ? 16 : 0;
    }

    @Override
    public void sendError(int code, String msg) {
        this.handler.onError(this.owner, code, msg);
    }

    @Override
    public void flushOutput() {
        this.handler.onFlush(this.owner);
    }

    @Override
    public void writeData(byte[] b, boolean isServer) {
        // while flagged, a packet starting with 20 0 0 12 is dropped instead of forwarded
        if (this.flags > 0 && b[0] == 20 && b[1] == 0 && b[2] == 0 && b[3] == 12) {
            // Both branches clear the flags, so only the first packet after updateFlags is
            // checked.
            this.flags = 0;
        } else {
            this.flags = 0;
            this.handler.onData(this.owner, b, isServer);
        }

    }

    @Override
    public void sendWarning(int code, String msg) {
        this.handler.onWarning(this.owner, code, msg);
    }

    @Override
    public void sendStatus(int code, String msg) {
        this.handler.onStatus(this.owner, code, msg);
    }

    @Override
    public void sendBinary(byte[] b, String n, String fileName, String type, boolean[] f) {
        this.handler.onBinary(this.owner, b, n, fileName, type, f);
    }

    @Override
    public void sendString(String s) {
        this.handler.onString(this.owner, s);
    }

    @Override
    public void sendNamedBinary(String owner, byte[] b, String n, String fileName, String type, boolean[] f) {
        this.handler.onBinary(this.owner, b, n, fileName, type, f);
    }

    @Override
    public void sendNamedString(String owner, String s) {
        this.handler.onString(this.owner, s);
    }

    @Override
    public void sendMulti(String owner, String text, String binaryName, int[] binary, String[] textNames, String[] textValues, String[] streamNames) {
        this.handler.onMulti(this.owner, text, binaryName, binary, textNames, textValues, streamNames);
    }

    @Override
    public Object clone() {
        // Cloning always fails with error 702.
        throw new EdiException(702, "Clone is not supported by Connection.");
    }
}
