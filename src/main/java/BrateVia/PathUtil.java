package BrateVia;

import java.io.File;

/** 
 * Utility class for path-related helper methods
 *
 */
class PathUtil
{
	/**
	 * Returns the system's temporary directory.
	 * @return System's temporary directory. 
	 */
	public static String getTempDirectory()
	{
		return System.getProperty( "java.io.tmpdir" );
	}

	/** 
	 * Constructs a new path by joining the specified parts in the appropriate order.
	 * 
	 * if specifed child path begins with a forward or back slash, that takes precedence. 
	 * it returns just the second path and disregards the first. 
	 * 
	 * @param parentPath	The parent (or first) path.
	 * @param childPath 	The child (or second) path.
	 * @return 				The joined together path. 
	 */
	public static String joinPath( String parentPath, String childPath )
	{
		if ( parentPath == null || parentPath.length() == 0 )
			return childPath;
		if ( childPath == null || childPath.length() == 0 )
			return parentPath;
		if ( childPath.startsWith( "\\" ) || childPath.startsWith( "/" ) )
			return childPath;

		parentPath = parentPath.replaceAll( "\\\\", "/" );
		childPath = childPath.replaceAll( "\\\\", "/" );		
		
		if ( !parentPath.endsWith( "/" ) )
			parentPath = parentPath + "/";
		String fullPath = parentPath + childPath;
		
		String regexForSlash = File.separator.replaceAll( "\\\\", "\\\\\\\\" );
		fullPath = fullPath.replaceAll( "/", regexForSlash );
		return fullPath;
	}
}
