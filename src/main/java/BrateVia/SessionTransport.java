package BrateVia;

/** A transport that keeps a session for the connection's credentials. */
public interface SessionTransport extends Transport
{
	void resetSession() throws Exception;
}
