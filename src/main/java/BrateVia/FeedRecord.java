package BrateVia;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * A record handed to the OData writers: a row's values, or the request's settings ("odata:*") and
 * column metadata.  Items are made as DataItem, the same type under the name most callers use.
 */
public class FeedRecord extends RequestParams
{
    /** The first value; with emptyAsNull an empty value reads as null. */
    public String getValue(String name, boolean emptyAsNull)
    {
        String v = get(name);
        return emptyAsNull && v != null && v.length() == 0 ? null : v;
    }

    public String getAttribute(String name, boolean emptyAsNull)
    {
        return getValue(name, emptyAsNull);
    }

    /** The value at a 1-based index. */
    public String getValue(String name, int index)
    {
        return getAt(name, index - 1);
    }

    public String getValueAt(String name, int index)
    {
        return getValue(name, index);
    }

    public String getString(String name)
    {
        return get(name);
    }

    public int countValues(String name)
    {
        return count(name);
    }

    /** The names matching a pattern (* for any text), all names for null; sorted when asked. */
    public Vector<String> getAllKeys(String pattern, boolean sorted)
    {
        Vector<String> keys = new Vector<String>(Arrays.asList(pattern == null ? getNames() : keysMatching(pattern)));
        if (sorted)
            Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
        return keys;
    }

    public Vector<String> getNames(String pattern)
    {
        return getAllKeys(pattern, false);
    }

    public Vector<String> findKeys(String pattern)
    {
        return getAllKeys(pattern, false);
    }

    /** The values of the name; null when it has none and nullIfNone is set. */
    public Vector<String> getValues(String name, boolean nullIfNone)
    {
        Vector<String> values = new Vector<String>();
        for (int i = 0; i < count(name); i++)
            values.add(getAt(name, i));
        return values.isEmpty() && nullIfNone ? null : values;
    }

    /** The field name a metadata entry maps a column to; with shortIfMissing, the part after ':' when it has none. */
    public String getFieldName(String name, boolean shortIfMissing)
    {
        String v = get(name);
        if ((v == null || v.length() == 0) && shortIfMissing)
            return name.substring(name.indexOf(':') + 1);
        return v;
    }
}
