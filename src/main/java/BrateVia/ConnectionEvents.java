package BrateVia;

/** Events raised by a {@link SocketHandler}. */
public interface ConnectionEvents {
    void setActive(boolean value);
    boolean isActive();
    void updateFlags();
    void sendError(int code, String msg);
    void flushOutput();
    /**
     * isServer marks which side the bytes belong to.
     */
    void writeData(byte[] b, boolean isServer);
    void sendWarning(int code, String msg);
    void sendStatus(int code, String msg);
    void sendBinary(byte[] b, String name, String fileName, String type, boolean[] flags);
    void sendString(String s);
    void sendNamedBinary(String owner, byte[] b, String name, String fileName, String type, boolean[] flags);
    void sendNamedString(String owner, String s);
    /**
     * textNames and textValues are paired by index.
     */
    void sendMulti(String owner, String text, String binaryName, int[] binary, String[] textNames, String[] textValues, String[] streamNames);
}
