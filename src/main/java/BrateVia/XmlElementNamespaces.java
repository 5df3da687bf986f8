/*
 * Tracks namespace state for one XML element: an index, element and attribute namespace lists, and
 * a list of used namespaces kept free of duplicates. isUsed, addUsed and removeUsed all compare
 * names through OutputBuffer.matches, so they share one matching rule. applyTo hands the element
 * and attribute lists to a target. reset empties all three lists and sets index to -1.
 */
package BrateVia;

class XmlElementNamespaces {
	/**
	 * Set to -1 by the constructor and reset; otherwise changed only through setIndex.
	 */
	private int index;

	private NamespaceList elementNamespaces = new NamespaceList();
	private NamespaceList attributeNamespaces = new NamespaceList();
	private NamespaceList usedNamespaces = new NamespaceList();
	
	public XmlElementNamespaces() {
		reset();
	}
	
	public void reset() {
		this.usedNamespaces.clear();
		this.index = -1;
		this.elementNamespaces.clear();
		this.attributeNamespaces.clear();
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


	public void applyTo(NamespaceTarget target) {
		// Passes this object's own list instances; no copy is made here.
		target.setElementNamespaces(this.elementNamespaces);
		target.setAttributeNamespaces(this.attributeNamespaces);
	}

	public boolean findInNamespaces(String prefix, OutputBuffer buffer) {
		return NamespaceTarget.find(this.elementNamespaces, this.attributeNamespaces, prefix, buffer);
	}

	/**
	 * Scans every used entry in order and returns true on the first one that matches the name.
	 */
	public boolean isUsed(String name) {
		OutputBuffer buffer = new OutputBuffer();
		buffer.set(name);
		for (int i = 0; i < this.usedNamespaces.size(); i++) {
			String namespace = this.usedNamespaces.get(i);
			if (buffer.matches(namespace)) {
				return true;
			}
		}
		return false;
	}

	public int usedCount() {
		return this.usedNamespaces.size();
	}

	/**
	 * Skips any namespace that already matches an entry, so each namespace appears at most once
	 * under the matching rule.
	 */
	public void addUsed(String namespace) {
		if (!isUsed(namespace)) {
			this.usedNamespaces.add(namespace);
		}
	}

	public void removeUsed(String namespace) {
		OutputBuffer buffer = new OutputBuffer();
		buffer.set(namespace);
		// Searches from the end and removes only the last matching entry; because addUsed blocks
		// duplicates, that is normally the only match.
		for (int i = this.usedNamespaces.size() - 1; i >= 0; i--) {
			if (buffer.matches(this.usedNamespaces.get(i))) {
				this.usedNamespaces.removeAt(i);
				break;
			}
		}
	}

	public void copyUsedTo(NamespaceList namespaces) {
		// Clears the destination first, so its previous contents are replaced rather than added
		// to.
		namespaces.clear();
		for (int i = 0; i < this.usedNamespaces.size(); i++) {
			namespaces.add(this.usedNamespaces.get(i));
		}
	}

	@Override
	public String toString() {
		OutputBuffer buffer = new OutputBuffer();

		buffer.set("XmlElementId:");
		buffer.append(this.index + "");
		buffer.append(" UsedNS:");
		buffer.append(this.usedNamespaces.toString());
		buffer.append(" EleNS:");
		buffer.append(this.elementNamespaces.toString());

		return buffer.toString();
	}

}
