package BrateVia;

/** Receives a component's log lines and logged data. */
public interface LogListener {

    void onLog(int logLevel, String logEvent, String logName);

    void onLogEvent(int logLevel, String logEvent);

    void onStringData(String logPrefix, String dataName, String addenda, String data);

    void onBinaryData(String logPrefix, String dataName, String addenda, byte[] data);
}
