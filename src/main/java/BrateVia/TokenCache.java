package BrateVia;

import java.util.concurrent.ConcurrentHashMap;

/** A connection's cache of token holders, by user access token; clearing it clears each holder. */
public class TokenCache extends ConcurrentHashMap<String, Object> implements SessionTransport
{
	@Override
	public void clear()
	{
		for (Object value : values())
		{
			if (value instanceof Clearable) ((Clearable) value).clear();
		}
		super.clear();
	}

	/** The page tokens got with the user's token are dropped. */
	public void resetSession() { clear(); }

	public Transport next() { return null; }
}
