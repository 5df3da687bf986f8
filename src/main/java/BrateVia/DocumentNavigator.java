package BrateVia;

import java.util.IdentityHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a JSON document into an DocumentTreeNode tree under a root named "json" and moves through it
 * by XPath: "/json/items/[2]/name" (array items have no name and are reached by 1-based index).
 */
class DocumentNavigator
{
	private String input = "";
	private boolean buildTree;
	private int trackingMode;
	private DocumentTreeNode root;
	private DocumentTreeNode current;
	private IdentityHashMap<DocumentTreeNode, int[]> spans = new IdentityHashMap<DocumentTreeNode, int[]>();
	private int pos;

	DocumentNavigator( Object owner, Object secondOwner )
	{
		reset();
	}

	public void reset()
	{
		input = "";
		buildTree = false;
		trackingMode = 0;
		root = new DocumentTreeNode( null, "json", 0 );
		current = root;
		spans.clear();
	}

	public void setBuildTree( boolean value )
	{
		buildTree = value;
	}

	/**
	 * Bit 1 keeps the text of values, bit 2 the JSON text of each node (getSubTree).
	 */
	public void setTrackingMode( int mode )
	{
		trackingMode = mode;
	}

	public void setInput( String text )
	{
		input = text;
	}

	/**
	 * Parses the input; the tree is kept only when building it is on.
	 */
	public void parse() throws EdiException
	{
		// Each parse starts a new tree and drops the old one and its spans. A failed parse leaves
		// a partial tree behind.
		root = new DocumentTreeNode( null, "json", 0 );
		current = root;
		spans.clear();
		pos = 0;
		// The root holds the top-level value. With building off it gets no children, so paths
		// below /json find nothing.
		value( root );
		// Only whitespace may follow the value; any other trailing text is an error.
		skipSpace();
		if ( pos < input.length() )
			throw error( "Unexpected text" );
	}

	public Vector getChildren()
	{
		return current.getChildren();
	}

	public int getChildCount()
	{
		return current.getChildCount();
	}

	public String getElementName()
	{
		return current.getName();
	}

	public String getParentName()
	{
		return current.getParent() == null ? "" : current.getParent().getName();
	}

	public String getText()
	{
		return current.getText();
	}

	public String getSubTree()
	{
		int[] span = spans.get( current );
		// Empty unless bit 2 of the tracking mode was on during the parse.
		return span == null ? "" : input.substring( span[0], span[1] );
	}

	public String getXPath()
	{
		StringBuilder sb = new StringBuilder();
		for ( DocumentTreeNode n = current; n != null; n = n.getParent() )
			sb.insert( 0, n.getName().length() > 0 ? "/" + n.getName() : "/[" + n.ordinal + "]" );
		return sb.toString();
	}

	/**
	 * Moves to an absolute ("/json/...") or relative path.
	 */
	public void setXPath( String path ) throws EdiException
	{
		StringTokenizer st = new StringTokenizer( path, "/" );
		DocumentTreeNode n = null;
		if ( st.hasMoreTokens() )
			n = path.startsWith( "/" ) ? root.selectPath( st, true, false ) : current.selectPath( st, false, false );
		// An empty path, or one that matches nothing, throws and leaves the position unchanged.
		if ( n == null )
			throw new EdiException( 1011, "XPath not found: " + path );
		current = n;
	}

	/**
	 * Moves to the named child of the current node if there is one.
	 */
	public boolean moveToChild( String name )
	{
		DocumentTreeNode n = current.selectPath( new StringTokenizer( name, "/" ), false, false );
		if ( n == null )
			return false;
		current = n;
		return true;
	}

	private void value( DocumentTreeNode node )
	{
		skipSpace();
		int start = pos;
		// 0 stands for end of input. It opens nothing, so it goes to literal and fails there as an
		// empty value.
		char c = pos < input.length() ? input.charAt( pos ) : 0;
		if ( c == '{' || c == '[' )
		{
			pos++;
			skipSpace();
			char close = c == '{' ? '}' : ']';
			int count = 0;
			while ( pos < input.length() && input.charAt( pos ) != close )
			{
				// A comma must come between members, and a trailing comma before the close is
				// rejected.
				if ( count > 0 )
				{
					expect( ',' );
					skipSpace();
				}
				String name = "";
				if ( c == '{' )
				{
					name = string();
					skipSpace();
					expect( ':' );
				}
				DocumentTreeNode child = new DocumentTreeNode( node, name, node.depth + 1 );
				// ordinal counts members from 1 in their order, in objects and in arrays alike.
				child.ordinal = ++count;
				value( child );
				// Children are linked only when building the tree is on, but every value is still
				// parsed and checked.
				if ( buildTree )
					node.appendChild( child );
				skipSpace();
			}
			expect( close );
		}
		else
		{
			String text = c == '"' ? string() : literal();
			if ( ( trackingMode & 1 ) != 0 )
				node.setText( text );
		}
		// The span runs from the value's first character to just past its end, with leading
		// whitespace skipped.
		if ( ( trackingMode & 2 ) != 0 )
			spans.put( node, new int[] { start, pos } );
	}

	private String string()
	{
		expect( '"' );
		StringBuilder sb = new StringBuilder();
		while ( pos < input.length() && input.charAt( pos ) != '"' )
		{
			char c = input.charAt( pos++ );
			if ( c == '\\' && pos < input.length() )
			{
				char e = input.charAt( pos++ );
				if ( e == 'u' && pos + 4 <= input.length() )
				{
					c = ( char ) Integer.parseInt( input.substring( pos, pos + 4 ), 16 );
					pos += 4;
				}
				else
				{
					int k = "bfnrt".indexOf( e );
					// Any other escape gives the character itself, so \", \\ and \/ give ", \ and
					// /.
					c = k < 0 ? e : "\b\f\n\r\t".charAt( k );
				}
			}
			sb.append( c );
		}
		expect( '"' );
		return sb.toString();
	}

	private String literal()
	{
		int start = pos;
		// A literal runs up to the next delimiter, whitespace or quote.
		while ( pos < input.length() && "{}[],: \t\r\n\"".indexOf( input.charAt( pos ) ) < 0 )
			pos++;
		String text = input.substring( start, pos );
		// Accepts -12.5e3, for example; rejects +1, .5 and 1.
		if ( !text.matches( "true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?" ) )
			throw error( "Invalid value '" + text + "'" );
		return text;
	}

	private void expect( char c )
	{
		if ( pos >= input.length() || input.charAt( pos ) != c )
			throw error( "Expected '" + c + "'" );
		pos++;
	}

	private void skipSpace()
	{
		while ( pos < input.length() && Character.isWhitespace( input.charAt( pos ) ) )
			pos++;
	}

	private EdiException error( String message )
	{
		return new EdiException( 1012, message + " at position " + pos + "." );
	}
}
