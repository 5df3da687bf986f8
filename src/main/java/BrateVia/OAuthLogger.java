package BrateVia;

/** Receives the OAuth client's log lines. */
public interface OAuthLogger {

    void logWithPrefix(int level, String prefix, String msg);

    void logInfo(int level, String msg);

    void logMessage(String msg);
}
