/*
 * Receives coded errors and warnings and leveled detail messages.
 */
package BrateVia;

public interface MessageSink {
    void reportError(int errorCode, String fmt);
    void reportWarning(int warningCode, String fmt);
    void reportDetail(int level, String context, String message);
}
