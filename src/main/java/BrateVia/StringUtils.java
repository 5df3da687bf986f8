package BrateVia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The driver's static string helpers. StringUtil, TextUtil and TextUtils are the same class under
 * other names. Each file that comes into the build adds the members it calls.
 */
public class StringUtils
{
	/**
	 * CR LF on every platform, whatever the system's line separator is.
	 */
	public static final String NEWLINE = "\r\n";

	public static boolean isEmpty(String s)
	{
		// Only null or zero length counts; a string of spaces is not empty here, which is what
		// isBlank is for.
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s)
	{
		return isEmpty(s);
	}

	public static boolean isBlank(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	public static boolean equals(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEqual(String a, String b)
	{
		return equals(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean contains(String text, String part, boolean ignoreCase)
	{
		if (text == null || part == null) return false;
		return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
	}

	public static boolean startsWith(String text, String prefix, boolean ignoreCase)
	{
		if (text == null || prefix == null) return false;
		// regionMatches gives false when the prefix is longer than the text, so no length check is
		// needed; an empty prefix always matches.
		return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean toBoolean(String s, boolean def)
	{
		// Only "true", "yes" (any case) and "1" read as true after trimming. Any other non-blank
		// text, such as "on" or "2", gives false, not the default.
		return isBlank(s) ? def : "true".equalsIgnoreCase(s.trim()) || "yes".equalsIgnoreCase(s.trim()) || "1".equals(s.trim());
	}

	public static boolean parseBoolean(String s, boolean def)
	{
		return toBoolean(s, def);
	}

	public static int parseInt(String s, int def)
	{
		try
		{
			// A null s fails on trim and is caught with the rest, so null, "1.5" and values
			// outside the int range all give def.
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	public static int parseInt(String s)
	{
		return parseInt(s, 0);
	}

	public static double toDouble(String s, double def)
	{
		try
		{
			// Double.parseDouble also accepts "NaN" and "Infinity", so these are returned as
			// values, not as def.
			return Double.parseDouble(s.trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	public static boolean isNumeric(String s)
	{
		if (isBlank(s)) return false;
		try
		{
			// Numeric means anything Double.parseDouble accepts, so "1e3", "NaN" and "Infinity"
			// all count.
			Double.parseDouble(s.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** Splits on the separator text, keeping empty pieces. */
	public static String[] split(String s, String separator)
	{
		List<String> parts = new ArrayList<String>();
		if (s == null) return new String[0];
		int start = 0, at;
		// Example: split("a,,b", ",") gives ["a", "", "b"]; split("a,", ",") gives ["a", ""].
		while ((at = s.indexOf(separator, start)) >= 0)
		{
			parts.add(s.substring(start, at));
			start = at + separator.length();
		}
		// The piece after the last separator is always added, so there is one more piece than
		// there are separators, and "" gives [""].
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	/** Splits a comma list; with trim, each piece is trimmed and empty pieces dropped. */
	public static String[] splitList(String s, boolean trim)
	{
		List<String> list = new ArrayList<String>();
		for (String part : split(s, ","))
		{
			String p = trim ? part.trim() : part;
			// Example: " a, ,b" gives ["a", "b"] with trim and [" a", " ", "b"] without. Null
			// input gives an empty array either way.
			if (!trim || p.length() > 0) list.add(p);
		}
		return list.toArray(new String[0]);
	}

	public static ArrayList<String> toList(String[] values)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String v : values) list.add(v);
		return list;
	}

	public static String[] toArray(Collection<String> values)
	{
		return values.toArray(new String[0]);
	}

	public static String join(String separator, String[] values)
	{
		return String.join(separator, values);
	}

	public static String orDefault(String value, String def)
	{
		// Both null and "" fall back to def; valueOrDefault and defaultIfNull only replace null.
		return isEmpty(value) ? def : value;
	}

	public static String quote(String s)
	{
		// The text is wrapped as it is; null becomes 'null'.
		return "'" + s + "'";
	}

	public static byte[] toBytes(String s)
	{
		return s == null ? new byte[0] : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public static String getMessage(Throwable e)
	{
		// Never returns null: a throwable without a message is named by its class.
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	public static String toMessage(Throwable e)
	{
		return getMessage(e);
	}

	public static String urlEncode(String s)
	{
		// URLEncoder writes a space as '+' and a literal '+' as %2B, so this replace touches only
		// spaces. Example: "a b+c" becomes "a%20b%2Bc".
		return java.net.URLEncoder.encode(s == null ? "" : s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		return startsWith(text, prefix, true);
	}

	// OData writers (FeedWriter, FacebookFeedWriter).

	public static String escapeXml(String s)
	{
		// '&' must be replaced first; otherwise the '&' of each entity added later would be
		// escaped again, turning "<" into "&amp;lt;".
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String encodeTitle(String s)
	{
		return escapeXml(s);
	}

	/** The current UTC time as in Atom (2024-01-02T10:00:00Z). */
	public static String now()
	{
		// Dropping the fraction keeps the form fixed at whole seconds; Instant.toString always
		// ends with Z.
		return java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
	}

	public static String[] split(String s, boolean trim)
	{
		return splitList(s, trim);
	}

	public static int toInt(String s, int def)
	{
		return parseInt(s, def);
	}

	public static boolean isTrue(String s, boolean def)
	{
		return toBoolean(s, def);
	}

	public static boolean textEquals(String a, String b)
	{
		return equalsIgnoreCase(a, b);
	}

	public static boolean textEquals(String a, String b, boolean ignoreCase)
	{
		// With ignoreCase false this is the same as equals(a, b).
		return ignoreCase ? equalsIgnoreCase(a, b) : a == null ? b == null : a.equals(b);
	}

	/** The index of the value in the array, or -1. */
	public static int indexOf(String[] values, String value)
	{
		// Compared case-sensitively. Elements must be non-null; a null value gives -1.
		for (int i = 0; i < values.length; i++) if (values[i].equals(value)) return i;
		return -1;
	}

	public static boolean hasOption(String option, OperationRuntime runtime)
	{
		return runtime != null && runtime.options.contains(option);
	}

	/** The name with each character that cannot be in an identifier replaced by '_'. */
	public static String toIdentifier(String s)
	{
		// Letters and digits of any script are kept. Example: "Ad Set-1" becomes "Ad_Set_1".
		// Different names can give the same identifier, since "a-b" and "a b" both become "a_b".
		return s == null ? "" : s.replaceAll("[^\\p{L}\\p{N}_]", "_");
	}

	public static String normalizeName(String s)
	{
		return toIdentifier(s);
	}

	/** 1 for a relationship to a single entity ("one", "single", "1"), 0 for a collection. */
	public static int parseRelationType(String type)
	{
		// Null and any other text give 0.
		return type != null && (type.equalsIgnoreCase("one") || type.equalsIgnoreCase("single") || type.trim().equals("1")) ? 1 : 0;
	}

	public static int relationshipType(String type)
	{
		return parseRelationType(type);
	}

	public static String toLower(String s)
	{
		return s == null ? null : s.toLowerCase();
	}

	public static String fromInt(int i)
	{
		return Integer.toString(i);
	}

	/** The class's name without its package. */
	public static String getClassName(Object o)
	{
		// An anonymous class has an empty simple name.
		return o == null ? "null" : o.getClass().getSimpleName();
	}

	/** The map's keys in their sorted order. */
	public static java.util.Enumeration<String> sortedKeys(java.util.Map<String, ?> map)
	{
		// Sorted in natural String order, which is case-sensitive, so "Z" comes before "a". The
		// set is built once, so later changes to the map are not seen.
		return java.util.Collections.enumeration(new java.util.TreeSet<String>(map.keySet()));
	}

	// Graph API sources.

	/** The format numbers are read in (invariant: '.' decimals). */
	public static final java.text.NumberFormat NUMBER_FORMAT = java.text.NumberFormat.getNumberInstance(java.util.Locale.ROOT);

	public static double parseDouble(String s, double def, java.text.NumberFormat format)
	{
		if (isBlank(s)) return def;
		java.text.ParsePosition at = new java.text.ParsePosition(0);
		// Parsing with a ParsePosition does not throw. A stop short of the end means there is
		// trailing text, so "12abc" gives def rather than 12.
		Number n = format.parse(s.trim(), at);
		return n == null || at.getIndex() < s.trim().length() ? def : n.doubleValue();
	}

	public static long parseLong(String s, long def)
	{
		try
		{
			// As with parseInt, null, fractions and values outside the long range give def.
			return Long.parseLong(s.trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	public static boolean toBooleanOr(String s, boolean def) { return toBoolean(s, def); }
	public static String valueOrDefault(String value, String def) { return value == null ? def : value; }
	public static String defaultIfNull(String value, String def) { return value == null ? def : value; }
	public static String fromBytes(byte[] b) { return new String(b, java.nio.charset.StandardCharsets.UTF_8); }
	public static String asString(String value, boolean trim) { return value == null || !trim ? value : value.trim(); }
	/** A name as a key: trimmed, in lower case. */
	public static String normalizeKey(String name) { return name == null ? null : name.trim().toLowerCase(); }

	public static boolean endsWith(String text, String suffix, boolean ignoreCase)
	{
		// An empty suffix always matches.
		if (text == null || suffix == null || text.length() < suffix.length()) return false;
		return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static boolean contains(List<String> list, String value) { return list.contains(value); }

	/** Splits on the character; null for null. */
	public static String[] split(String s, char separator) { return s == null ? null : split(s, String.valueOf(separator)); }
	public static String[] splitOn(String s, String separator) { return split(s, separator); }
	public static String[] splitValues(String s, boolean trim) { return splitList(s, trim); }
	/**
	 * Unlike splitList, empty pieces are kept even with trim. Null s gives an empty array.
	 */
	public static String[] split(String s, boolean trim, String separator)
	{
		String[] parts = split(s, separator);
		for (int i = 0; trim && i < parts.length; i++) parts[i] = parts[i].trim();
		return parts;
	}

	/**
	 * Blank text gives def without parsing; otherwise a parse failure reaches the caller.
	 */
	public static DateTimeValue toDate(String s, DateTimeValue def) throws AdsConfigException { return isBlank(s) ? def : DateTimeValue.parse(s); }

	/** Copies the values of one item to another; without overwrite, names the target has keep their values. */
	public static void copyAttributes(RequestParams from, RequestParams to, boolean overwrite)
	{
		if (overwrite) to.addAll(from);
		else to.merge(from);
	}

	public static void copyParams(RequestParams from, RequestParams to, boolean overwrite) { copyAttributes(from, to, overwrite); }

	/** Sets the values a Graph API request is read with, where the request has none: paths, filter operator, format. */
	public static void applyRequestDefaults(RequestParams request, String rootPath, String rowPath, String nextPagePath,
			String nextPageParam, String filterOperator, String filterPath, String filterParam, String format)
	{
		// names and values are paired by position, so both arrays must keep the same order and
		// length.
		String[] names = { "RootPath", "RowPath", "NextPagePath", "NextPageParam", "FilterOperator", "FilterPath", "FilterParam", "Format" };
		String[] values = { rootPath, rowPath, nextPagePath, nextPageParam, filterOperator, filterPath, filterParam, format };
		for (int i = 0; i < names.length; i++)
		{
			// A null argument leaves that name alone, and a value the request already has wins
			// over the argument.
			if (values[i] != null && !request.has(names[i])) request.set(names[i], values[i]);
		}
	}

	/** The text with every occurrence of the part (case ignored) replaced. */
	public static String replace(String text, String part, String replacement)
	{
		// Pattern.quote makes the part literal, and quoteReplacement keeps '$' and '\' in the
		// replacement literal. Example: replace("A-b-a", "a", "x") gives "x-b-x".
		return text == null ? null : java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(part), java.util.regex.Pattern.CASE_INSENSITIVE)
				.matcher(text).replaceAll(java.util.regex.Matcher.quoteReplacement(replacement));
	}

	/** Whether each of the values is one of the names (case ignored). */
	public static boolean containsAll(String[] values, String[] names)
	{
		for (String v : values)
		{
			boolean found = false;
			// With no values the result is true.
			for (String n : names) found |= n.equalsIgnoreCase(v);
			if (!found) return false;
		}
		return true;
	}

	// Writes (InsertOperation, DeleteOperation).
	public static String[] getValues(RequestParams item, String name)
	{
		// One slot for each value the item has under the name, read by position.
		String[] values = new String[item.count(name)];
		for (int i = 0; i < values.length; i++) values[i] = item.getAt(name, i);
		return values;
	}

	public static boolean contains(String[] values, String value, boolean ignoreCase)
	{
		// value must be non-null; null elements never match.
		for (String v : values) if (ignoreCase ? value.equalsIgnoreCase(v) : value.equals(v)) return true;
		return false;
	}

	public static boolean containsText(String text, String part, boolean ignoreCase) { return contains(text, part, ignoreCase); }
	public static String getErrorMessage(Throwable e) { return getMessage(e); }
	public static String describe(Throwable e) { return e.getClass().getSimpleName() + ": " + getMessage(e); }
	public static boolean matchesText(String a, String b) { return a != null && a.equalsIgnoreCase(b); }
	public static String encode(String s) { return urlEncode(s); }

	// Procedures (CreateAdInsightsReport, CreateInsightSchema, AddCustomAudienceUsers, the OAuth ones).
	/** The text without white space, in lower case: a name as the report inputs are matched. */
	public static String normalize(String s) { return s == null ? null : s.replaceAll("\\s", "").toLowerCase(); }
	public static String asString(java.util.Collection<String> values) { return String.join(", ", values); }
	public static String toFileName(String folder, String name) { return new java.io.File(folder, name).getPath(); }
	public static byte[] getBytes(String s) { return toBytes(s); }
	public static String bytesToString(byte[] b) { return fromBytes(b); }
	/** The text made safe in an XML attribute: quotes, angle brackets and ampersands (not already an entity) escaped. */
	public static String sanitize(String s)
	{
		// The lookahead leaves existing entities alone. Example: "a &amp; b & c" becomes "a &amp;
		// b &amp; c". "'" is not escaped, so the value belongs inside double quotes.
		return s == null ? null : s.replaceAll("&(?!(amp|lt|gt|quot|apos);)", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	/**
	 * '+' decodes to a space; a malformed % sequence throws IllegalArgumentException.
	 */
	public static String urlDecode(String s) { return s == null ? null : java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8); }
	public static String errorMessage(Throwable e) { return getMessage(e); }
	public static String errorText(Throwable e) { return getMessage(e); }
	public static String longToString(long v) { return Long.toString(v); }
	public static String intToString(int v) { return Integer.toString(v); }
	public static String boolToString(boolean v) { return Boolean.toString(v); }
	/** The pattern with {0}, {1}, … replaced by the arguments. */
	public static String format(String pattern, String[] args) { return ErrorFactory.format(pattern, (Object[]) args); }
	/** The text without the characters given at either end. */
	public static String trim(String s, String chars)
	{
		if (s == null) return null;
		// Example: trim("--a-b--", "-") gives "a-b"; a text made only of those characters gives
		// "".
		int b = 0, e = s.length();
		while (b < e && chars.indexOf(s.charAt(b)) >= 0) b++;
		while (e > b && chars.indexOf(s.charAt(e - 1)) >= 0) e--;
		return s.substring(b, e);
	}
	/** The SHA-256 hash of the text (UTF-8), in lower-case hexadecimal. */
	public static String hashValue(String s) throws java.security.NoSuchAlgorithmException
	{
		// A null text is hashed like "", because toBytes gives no bytes for null.
		return MathUtils.toHex(java.security.MessageDigest.getInstance("SHA-256").digest(toBytes(s))).toLowerCase();
	}
	public static boolean arrayContains(String[] values, String value, boolean ignoreCase)
	{
		// Elements must be non-null; value may be null.
		for (String v : values) if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) return true;
		return false;
	}
	public static boolean sameText(String a, String b) { return equalsIgnoreCase(a, b); }
}
