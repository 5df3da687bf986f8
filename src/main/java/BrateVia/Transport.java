package BrateVia;

/** A transport of a connection, one of a chain (next). */
public interface Transport
{
	Transport next();
}
