package BrateVia;

public abstract class AbstractValue implements Copyable {
	public abstract boolean isConstant();

	public abstract ValueType getValueType();

	@Override
	public abstract Object clone();

	protected abstract void copyFrom(AbstractValue value);
}
