package BrateVia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the rows of an api:cache file as its text comes (CacheReplay's form) and gives each one to the script's output. */
public class XmlCacheWriter
{
	private static final Pattern COLUMN = Pattern.compile("<col name=\"([^\"]*)\">(.*?)</col>", Pattern.DOTALL);
	private final ExecutionContext context;
	private final StringBuilder pending = new StringBuilder();

	public XmlCacheWriter(ExecutionContext context)
	{
		this.context = context;
	}

	public void write(String text) throws AdsConfigException
	{
		pending.append(text);
		for (int end; (end = pending.indexOf("</row>")) >= 0; pending.delete(0, end + 6))
		{
			FieldList row = new FieldList();
			Matcher m = COLUMN.matcher(pending.substring(Math.max(0, pending.indexOf("<row>")), end));
			while (m.find()) row.add(unescape(m.group(1)), unescape(m.group(2)));
			context.pushRow(row);
		}
	}

	private static String unescape(String s)
	{
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}
}
