/*
 * Keeps prefixes and URIs in two parallel vectors that add, removeAt and clear always change
 * together, so one index names a prefix and its URI. A prefix added alone gets an empty URI.
 */
package BrateVia;

import java.util.Vector;

/**
 * A list of namespace prefixes, each with its URI when it is a declaration.
 */
class NamespaceList {
	private Vector<String> prefixes = new Vector<String>();
	private Vector<String> uris = new Vector<String>();

	public void clear() {
		prefixes.clear();
		uris.clear();
	}

	public int size() {
		return prefixes.size();
	}

	public String get(int index) {
		return prefixes.get(index);
	}

	public String getUri(int index) {
		return uris.get(index);
	}

	public void add(String prefix) {
		add(prefix, "");
	}

	public void add(String prefix, String uri) {
		prefixes.add(prefix);
		uris.add(uri);
	}

	public void removeAt(int index) {
		prefixes.remove(index);
		uris.remove(index);
	}

	public int indexOf(String prefix) {
		return prefixes.indexOf(prefix);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < prefixes.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(prefixes.get(i));
			// An empty URI marks a bare prefix, so only declarations print as prefix=uri, for
			// example [a, b=u1].
			if (uris.get(i).length() > 0) {
				sb.append('=').append(uris.get(i));
			}
		}
		return sb.append(']').toString();
	}
}
