package BrateVia;

import java.util.Vector;

/**
 * Base class for elements read through a document navigator.
 */
public abstract class XmlElement extends ElementBase
{
	private OutputBuffer tracker = new OutputBuffer();

	protected DocumentNavigator contentBuffer;
	protected DocumentNavigator childBuffer;
	
	/**
	 * Constructor
	 * @param owner				The first owner object
	 * @param secondOwner			The second owner object
	 */
	public XmlElement( Object owner, Object secondOwner )
	{
		super( owner, secondOwner );
		contentBuffer = new DocumentNavigator( owner, secondOwner );
		childBuffer = new DocumentNavigator( owner, secondOwner );
		resetState();
	}

	public Vector getChildren()
	{
		return childBuffer.getChildren();
	}
	
	public int getChildCount()
	{
		return childBuffer.getChildCount();
	}

	/**
	 * Gets the name of the element at the current location.
	 * @return	Current element name.
	 */
	public String getName()
	{
		return childBuffer.getElementName();
	}

	/**
	 * Gets the name of the parent of the current element
	 * @return	Parent name (e.g., <foo>)
	 */
	public String getParentName()
	{
		return childBuffer.getParentName();
	}

	/**
	 * Gets the XPath of the current location.
	 * @return	XPath (e.g., /foo/bar[1]/baz[3])
	 */
	public String getXPath()
	{
		return childBuffer.getXPath();
	}

	public void setPath( String path )
	{
		childBuffer.setXPath( path );
	}
	
	public String getSubTree()
	{
		return childBuffer.getSubTree();
	}
	

	public String getText()
	{
		return childBuffer.getText();
	}

	@Override
	public void reset() 
	{
		super.reset();
        resetState();
	}

	@Override
	protected String getProperty(ParameterSet parameterSet) throws EdiException 
	{
	    if (parameterSet.is( "XChildCount"))
	    {
	        if (parameterSet.isGet())
	            return "" + getChildCount();
	    }
	    else if (parameterSet.is( "XChildName"))
	    {
	        if (parameterSet.isGet())
	        {
	        	int index = parameterSet.getIndex();
	        	if ( index < 0 || index >= getChildCount() )
	        		return "";
	        	return ( ( DocumentNode ) getChildren().get( index ) ).getName();
	        }
	    }
	    else if (parameterSet.is( "XChildXText"))
	    {
	        if (parameterSet.isGet()) 
	        {
	        	int index = parameterSet.getIndex();
	        	if ( index < 0 || index >= getChildCount() )
	        		return "";
	        	return ( ( DocumentNode ) getChildren().get( index ) ).getText();
	        }
	    }
	    else if (parameterSet.is( "XElement"))
	    {
	        if (parameterSet.isGet())
	        return getName();
	    }
	    else if (parameterSet.is( "XParent"))
	    {
	        if (parameterSet.isGet())
	        return getParentName();
	    }
	    else if (parameterSet.is( "XPath"))
	    {
	        if (parameterSet.isGet())
	        return getXPath();
	        setPath( parameterSet.getValue());
	    }
	    else if (parameterSet.is( "XSubTree"))
	    {
	        if (parameterSet.isGet())
	        	return getSubTree();
	    }
	    else if (parameterSet.is( "XText"))
	    {
	        if (parameterSet.isGet())
	        	return getText();
	    }
	    else
	    {
	        return super.getProperty( parameterSet );
		}
		return "";
	}

	@Override
	protected void loadFrom(OutputBuffer buffer)
	{
		resetChildBuffer();
		if ( buffer.length() == 0 )
			return;

		childBuffer.setInput(buffer.getValue());
		childBuffer.parse();
		childBuffer.setXPath( "/json" );
	}
	
	void resetContentBuffer()
	{
        contentBuffer.reset();
        contentBuffer.setBuildTree(true);
        contentBuffer.setTrackingMode(3);
	}

	void resetChildBuffer()
	{
        childBuffer.reset();
        childBuffer.setBuildTree(true);
        childBuffer.setTrackingMode(3);
	}
	
	boolean isNullText()
	{
	    return compareIgnoreCase( "null", getText() ) == 0;
	}
	
	void setIndexedPath( String beforeIndexPath, int index, String afterIndexPath )
	{
	    StringBuilder sb = new StringBuilder();
	    sb.append( beforeIndexPath ).append(  "/" ).append( "[" ).append( index ).append( "]" ).append( afterIndexPath );
	    setPath( sb.toString() );
	}

    boolean readChild( String childName, OutputBuffer output )
    {
        return readChildValue( childName, false, output );
    }

    boolean readChildValue( String childName, boolean ifExists, OutputBuffer output )
    {
        String originalXPath = childBuffer.getXPath();
        // this changes childBuffer's current XPath
        if ( hasChild( childName ) && !( ifExists && isNullText() ) )
        {
            output.setValue( childBuffer.getText() );
            childBuffer.setXPath( originalXPath );
	        return true;
        }
        childBuffer.setXPath( originalXPath );
        return false;
    }

    boolean hasChild( String childName )
    {
        return childBuffer.moveToChild( childName );
    }

    
    private void resetState()
	{
		resetContentBuffer();
		resetChildBuffer();
		tracker.clear();
	}
}
