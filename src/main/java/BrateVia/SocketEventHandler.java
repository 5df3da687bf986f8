package BrateVia;

/** Receives the events of a {@link SocketConnection}, each with the connection's owner name. */
public interface SocketEventHandler {
    void onError(Object owner, int code, String message);
    void onFlush(String owner);
    void onData(Object owner, byte[] data, boolean isServer);
    void onWarning(Object owner, int code, String message);
    void onStatus(Object owner, int code, String message);
    void onBinary(String owner, byte[] data, String name, String fileName, String type, boolean[] flags);
    void onString(String owner, String text);
    void onMulti(String owner, String text, String binaryName, int[] binary, String[] textNames, String[] textValues, String[] streamNames);
}
