package BrateVia;

/** Two values and the kind of their pairing. */
public class Pair {
	protected final Object left;
	protected final Object right;
	protected int kind;

	public Pair(Object left, Object right) {
		this.left = left;
		this.right = right;
	}

	protected void setKind(int kind) {
		this.kind = kind;
	}
}
