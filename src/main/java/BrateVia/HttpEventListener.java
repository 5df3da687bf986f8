package BrateVia;

/** What a connection tells its listener as a request runs: status line, headers, transfer. */
public interface HttpEventListener
{
	default void onConnected(int code, String description) { }
	default void onConnectionStatus(String event, int code, String description) { }
	default void onDisconnected(int code, String description) { }
	default void onStartTransfer(int direction) { }
	default void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) { }
	default void onEndTransfer(int direction) { }
	default void onError(int code, String description) { }
	default void writeError(int code, String description, String source) { }
	default void onRedirect(String location, boolean[] accept) { }
	default void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) { }
	default void onServerCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accept) { }
	default void onSslStatus(String message) { }
	/** A response header. */
	default void onHeader(String field, String value) { }
	/** The response's status line: HTTP version, status code, reason. */
	default void onStatus(String httpVersion, int statusCode, String description) { }
}
