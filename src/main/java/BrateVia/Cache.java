package BrateVia;

import java.util.LinkedHashMap;
import java.util.Map;

/** A small thread-safe cache that drops the least recently used entry past its size. */
public class Cache<K, V>
{
	private final Map<K, V> map;

	public Cache()
	{
		this(1000);
	}

	public Cache(final int size)
	{
		map = new LinkedHashMap<K, V>(16, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) { return size() > size; }
		};
	}

	/** True, with the value in value[0], if the key is cached. */
	public synchronized boolean tryGet(K key, V[] value)
	{
		if (!map.containsKey(key)) return false;
		value[0] = map.get(key);
		return true;
	}

	public synchronized void put(K key, V value) { map.put(key, value); }
}
