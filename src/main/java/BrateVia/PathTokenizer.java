package BrateVia;

import java.util.Vector;

/**
 * Splits a path such as "$.order.item[1].sku" at its dots, for DocumentTreeNode.selectNode.
 */
public class PathTokenizer
{
	private final Vector<String> tokens = new Vector<String>();
	private int index;

	public PathTokenizer( String path )
	{
		for ( String t : path.split( "\\." ) )
		{
			if ( t.trim().length() > 0 )
				tokens.add( t.trim() );
		}
	}

	public boolean hasNext()
	{
		return index < tokens.size();
	}

	/**
	 * Returns the next token and moves past it.
	 */
	public String getValue()
	{
		return tokens.get( index++ );
	}
}
