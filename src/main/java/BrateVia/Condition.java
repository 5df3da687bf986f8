package BrateVia;

/**
 * Abstract class that represents a generic simple expression that evaluates to a boolean value.
 *
 */
public abstract class Condition extends AbstractValue implements Evaluable
{

	public abstract boolean matches( boolean caseSensitive );

	public abstract ValueType toRange( boolean caseSensitive );

	public abstract void accept( Visitor visitor ) throws Exception;

	/**
	 * Holds no state of its own, so there is nothing to copy from another value.
	 */
	@Override
	protected void copyFrom( AbstractValue value )
	{
	}
	
}
