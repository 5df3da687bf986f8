package BrateVia;

import java.util.Map;

/** A connection's settings, as they are made: every name of ConnectionConfig can be cast to it. */
public class DatabaseConnection extends CachedConnectionConfig
{
	public DatabaseConnection(Map<String, String> values)
	{
		super(values);
	}
}
