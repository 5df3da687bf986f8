/*
 * Base for elements that read values from a parsed document: content is loaded into childNavigator
 * and positioned at /json, and every name, text, path and child lookup goes through it.
 * contentNavigator is only ever reset here, alongside childNavigator, both with tree building on
 * and tracking mode 3. getProperty exposes the navigator state as named X properties, and
 * readChildValue steps into a child and restores the earlier position.
 */
package BrateVia;

import java.util.Vector;

/**
 * Base class for elements read through a document navigator.
 */
public abstract class XmlElement extends ElementBase
{
	private OutputBuffer tracker = new OutputBuffer();

	protected DocumentNavigator contentNavigator;
	protected DocumentNavigator childNavigator;
	
	/**
	 * Constructor
	 * @param owner				The first owner object
	 * @param secondOwner			The second owner object
	 */
	public XmlElement( Object owner, Object secondOwner )
	{
		super( owner, secondOwner );
		contentNavigator = new DocumentNavigator( owner, secondOwner );
		childNavigator = new DocumentNavigator( owner, secondOwner );
		// Must follow creation of both navigators, since it resets each of them.
		resetState();
	}

	public Vector getChildren()
	{
		return childNavigator.getChildren();
	}
	
	public int getChildCount()
	{
		return childNavigator.getChildCount();
	}

	/**
	 * Gets the name of the element at the current location.
	 * @return	Current element name.
	 */
	public String getName()
	{
		return childNavigator.getElementName();
	}

	/**
	 * Gets the name of the parent of the current element
	 * @return	Parent name (e.g., <foo>)
	 */
	public String getParentName()
	{
		return childNavigator.getParentName();
	}

	/**
	 * Gets the XPath of the current location.
	 * @return	XPath (e.g., /foo/bar[1]/baz[3])
	 */
	public String getXPath()
	{
		return childNavigator.getXPath();
	}

	public void setPath( String path )
	{
		childNavigator.setXPath( path );
	}
	
	public String getSubTree()
	{
		return childNavigator.getSubTree();
	}
	

	public String getText()
	{
		return childNavigator.getText();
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
	    // Each branch answers only gets; a set on a read-only name returns "". XPath is the only
	    // settable one, and its set moves the navigator to the given path. Unlisted names go to
	    // the base class.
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
	        	// An out-of-range index returns "" rather than failing, e.g. index 3 with three
	        	// children.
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
		// The reset happens even for an empty buffer, so loading nothing leaves no earlier tree
		// behind.
		resetChildNavigator();
		if ( buffer.length() == 0 )
			return;

		childNavigator.setInput(buffer.getValue());
		childNavigator.parse();
		// Reads start at the /json element, so child names given to readChild are looked up
		// beneath it.
		childNavigator.setXPath( "/json" );
	}
	
	void resetContentNavigator()
	{
        contentNavigator.reset();
        contentNavigator.setBuildTree(true);
        contentNavigator.setTrackingMode(3);
	}

	void resetChildNavigator()
	{
        childNavigator.reset();
        childNavigator.setBuildTree(true);
        childNavigator.setTrackingMode(3);
	}
	
	boolean isNullText()
	{
	    // Text equal to "null" in any letter case counts as a null value.
	    return compareIgnoreCase( "null", getText() ) == 0;
	}
	
	void setIndexedPath( String beforeIndexPath, int index, String afterIndexPath )
	{
	    StringBuilder sb = new StringBuilder();
	    // For example ("/json/items", 2, "/name") gives "/json/items/[2]/name"; a slash is always
	    // inserted before the bracket.
	    sb.append( beforeIndexPath ).append(  "/" ).append( "[" ).append( index ).append( "]" ).append( afterIndexPath );
	    setPath( sb.toString() );
	}

    boolean readChild( String childName, OutputBuffer output )
    {
        return readChildValue( childName, false, output );
    }

    /**
     * With ifExists set, a child whose text is "null" counts as missing and output is left
     * unchanged. The saved path is restored on both branches because hasChild moves the navigator,
     * so callers keep their position.
     */
    boolean readChildValue( String childName, boolean ifExists, OutputBuffer output )
    {
        String originalXPath = childNavigator.getXPath();
        // this changes childNavigator's current XPath
        if ( hasChild( childName ) && !( ifExists && isNullText() ) )
        {
            output.setValue( childNavigator.getText() );
            childNavigator.setXPath( originalXPath );
	        return true;
        }
        childNavigator.setXPath( originalXPath );
        return false;
    }

    boolean hasChild( String childName )
    {
        return childNavigator.moveToChild( childName );
    }

    
    private void resetState()
	{
		resetContentNavigator();
		resetChildNavigator();
		tracker.clear();
	}
}
