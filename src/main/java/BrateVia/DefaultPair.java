/*
 * Builds a Pair from the left and right objects, then sets its kind to 0.
 */
package BrateVia;

public class DefaultPair extends Pair {
	public DefaultPair(Object left, Object right) {
		super(left, right);
		setKind(0);
	}
}
