package BrateVia;

/**
 * Base of the elements loaded from text and read through settings ("Name", "Name[index]", "Name=value").
 */
public abstract class ElementBase
{
	protected final Object owner;
	protected final Object secondOwner;
	private OutputBuffer content = new OutputBuffer();

	public ElementBase( Object owner, Object secondOwner )
	{
		this.owner = owner;
		this.secondOwner = secondOwner;
	}

	/**
	 * Loads the element from a document's text.
	 */
	public void load( String text )
	{
		content.set( text );
		loadFrom( content );
	}

	public String config( String setting ) throws EdiException
	{
		return getProperty( new ParameterSet( setting ) );
	}

	public void reset()
	{
		content.clear();
	}

	protected String getProperty( ParameterSet parameterSet ) throws EdiException
	{
		throw new EdiException( 100, "Unknown setting: " + parameterSet.getName() );
	}

	protected abstract void loadFrom( OutputBuffer buffer );

	protected static int compareIgnoreCase( String a, String b )
	{
		return a.compareToIgnoreCase( b );
	}
}
