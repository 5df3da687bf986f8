package BrateVia;

public abstract class AbstractValue implements Copyable {
	public abstract boolean isConstant();

	public abstract ValueType getValueType();

	@Override
	public abstract Object clone();

	protected abstract void copyFrom(AbstractValue value);

	/** True when the node has a constant value (a comparison: the value it compares with). */
	public boolean hasValue() { return isConstant(); }

	public ValueType getValue() { return getValueType(); }
}
