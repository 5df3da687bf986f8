package BrateVia;

/**
 * Something that records the namespaces declared for elements and used by attributes into the lists it is given.
 */
interface NamespaceTarget {

	void setElementNamespaces(NamespaceList namespaces);

	void setAttributeNamespaces(NamespaceList namespaces);

	/**
	 * Looks a prefix up among the element namespaces, then the attribute namespaces; its URI is put in uri.
	 */
	static boolean find(NamespaceList elementNamespaces, NamespaceList attributeNamespaces, String prefix, OutputBuffer uri) {
		NamespaceList[] lists = {elementNamespaces, attributeNamespaces};
		for (NamespaceList list : lists) {
			int i = list.indexOf(prefix);
			if (i >= 0) {
				uri.set(list.getUri(i));
				return true;
			}
		}
		return false;
	}
}
