package BrateVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Helper class that performs operations on lists of name-value header pairs.
 */
public class HeaderPairs 
{
	/**
	 * Headers throughout are one flat list of alternating name and value, with names at even
	 * indexes.
	 */
	private static String[] EMPTY_STRINGS = new String[0];
	
	/**
	 * Merges user supplied headers (headers) with a set of additional
	 * headers (extra).
	 * <p/>
	 * If a header is present in both, the value from extra is used.
	 * <p/>
	 * Returns null if headers is null and extra is null or empty.
	 *
	 * @param headers		List of headers to merge into. Can be null.
	 * @param extra			Table of headers to merge. key=name, value=header value.  Can be null.
	 * @return 	The headers after the merge.
	 */
	public static List<String> mergeHeaders(List<String> headers, Hashtable extra)
	{
		// Existing names are searched only when the input list had entries. Otherwise every extra
		// entry is appended.
		boolean merge = (headers != null && headers.size() > 0);
		List<String> merged = null;
		int index;

		if (headers != null)
		{
			// A copy, so the caller's list is never changed.
			merged = new ArrayList<String>(headers.size());
			for (index = 0; index < headers.size(); ++index)
			{
				merged.add(headers.get(index));
			}
		}		
		if (extra != null && extra.size() > 0)
		{		
			if (headers == null)
				merged = new ArrayList<String>(extra.size() * 2);
			for (Enumeration enumeration = extra.keys(); enumeration.hasMoreElements();)
			{
				String key = (String) enumeration.nextElement();
				String value = (String) extra.get(key);
				
				// Names match ignoring case, and the value at index + 1 is replaced, so extra
				// wins. Extra entries are added in Hashtable enumeration order, not insertion
				// order.
				if (merge && (index = indexOfHeader(merged,key,false)) > -1)
				{
					merged.set(index + 1,value);
				}
				else
				{
					merged.add(key);
					merged.add(value);
				}
			}
		}
		// Null only when headers is null and extra is null or empty. An empty headers list gives
		// an empty list.
		return merged;
	}
	
	/**
	 * Obtains the value for the specified header, or null if the 
	 * header was not found.
	 * <p/>
	 * This method searches for non-standard header names by looking for
	 * values in the format OTHER:&lt;headername&gt;.
	 * <p/>
	 * Returns null if the headers list is null.
	 * 
	 * @param headers	The list of headers to examine
	 * @param name		The name of the header to retrieve the value for.
	 * @return The value for the specified header, or null if not found.
	 */
	public static String getHeaderValue(List<String> headers, String name)
	{
		if (headers == null)
			return null;
		int index = indexOfHeader(headers,name,true);
		if (index > -1)
			return headers.get(index + 1);
		return null;
	}

	
	/**
	 * Returns the headers from the specified report column.
	 * 
	 * @param column	The column to get the headers from.
	 * @return A list containing the headers from the specified column. If the column is null, returns null.
	 */
	public static List<String> getHeaders(ReportColumn column)
	{
		if ( column == null )
			return null;
		return column.getHeaders();
	}
	
	
	/**
	 * Converts a list of header name-value pairs into a string array of the
	 * header names only. 
	 * <p/>
	 * If headers is null, this method returns a 0 length array.
	 * 
	 * @param headers	A list containing name-value pairs.
	 * @return A string array where each element contains the name
	 * of a header in the headers list.
	 */
	public static String[] toStringArray(List<String> headers)
	{
		String[] array = null;

		if (headers != null)
		{
			// Expects whole pairs. For example, 6 entries give 3 names.
			array = new String[headers.size() / 2];
			for (int i = 0; i < headers.size(); i+=2)
				array[i / 2] = headers.get(i);
		}
		return (array != null ? array : EMPTY_STRINGS);
	}

	/**
	 * Creates a list of header pairs from the specified source. 
	 * 
	 * @param source The header source.
	 * @return A list of header pairs.
	 */
	public static List<String> toHeaderList(HeaderSource source)
	{
		String[] headers = source.getHeaderNames();
		List<String> list = new ArrayList<String>(headers.length * 2);
		
		for ( String header : headers )
		{
			list.add(header);
			list.add(source.getHeaderValue( header ));
		}
		return list;
	}

	// Utility method that packs a series of boolean values into a byte as individual bits 0 through 6.
	public static byte packFlags(boolean bit5, boolean bit6, boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4)
	{
        byte state = 0;

        if (bit0)
        	state |= 1;
        if (bit1)
        	state |= 2;
        if (bit2)
        	state |= 4;
        if (bit3)
        	state |= 8;
        if (bit4)
        	state |= 16;
        if (bit5)
        	state |= 32;
        if (bit6)
        	state |= 64;
        return state;
    }

	public static ColumnInfo[] toHeaderArray(ReportColumn[] columns)
	{
		// Returns an empty array, not null.
		if ( columns == null )
			return new ColumnInfo[0];
		ColumnInfo[] returnedColumns = new ColumnInfo[ columns.length ];
		for (int i = 0; i < columns.length; i++)
		{
			// Existing ColumnInfo objects are reused as they are. Others are wrapped, with the
			// label and the type each passed twice.
			if (columns[i] instanceof ColumnInfo)
				returnedColumns[i] = (ColumnInfo)(columns[i]);
			else
				returnedColumns[i] = ColumnInfo.create(columns[i].getName(), columns[i].getLabel(), columns[i].getLabel(), columns[i].getType(), columns[i].getType(), columns[i]);
		}
		return returnedColumns;
	}
	
	
	/**
	 * Returns the even index of the name, or -1; the value is at index + 1. With allowOther, a
	 * miss retries once with "OTHER:" prepended. The retry passes false, so there is no further
	 * recursion.
	 */
	private static int indexOfHeader(List<String> headers, String name, boolean allowOther)
	{
		if ( headers != null && name != null )
		{
			int count = headers.size();
			for (int index = 0; index < count; index+=2)
			{
				if (name.equalsIgnoreCase(headers.get(index)))
					return index;
			}

			if (allowOther)
			{
				if (!hasPrefix(name,"OTHER:"))
					return indexOfHeader(headers,"OTHER:" + name, false);
			}
		}
		return -1;
	}

	private static boolean hasPrefix(String value, String prefix)
	{
		if (value == null || prefix == null)
			return false;

		// The value must be longer than the prefix, so "OTHER:" alone does not count as prefixed.
		// The comparison ignores case.
		if (value.length() <= prefix.length())
			return false;

		int colonIdx = value.indexOf(":");
		if (colonIdx == -1)
			return false;
		return value.regionMatches(true, 0, prefix, 0, prefix.length());
	}
	
}
