package BrateVia;

/** A component that writes log lines and forwards them to its listener. */
public interface LogSink {

    int getLogLevel();

    void log(int logLevel, String logEvent, String logName);

    void forwardLogEvent(int logLevel, String logEvent);

    void forwardStringData(String logPrefix, String dataName, String addenda, String data);

    void forwardBinaryData(String logPrefix, String dataName, String addenda, byte[] data);
}
