/*
 * Builds the whole XML text in memory from the rows, each of which must be a RequestParams, then
 * writes it as UTF-8 and replaces any file already at that path.
 */
package BrateVia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/** Writes the rows a script gave to api:cache's file, as <rows><row><col name="…">value</col>…</row>…</rows> (XmlCacheWriter reads them). */
public class CacheReplay
{
	public static void replay(ExecutionContext context, Vector rows, String file) throws java.io.IOException
	{
		StringBuilder xml = new StringBuilder("<rows>\n");
		for (Object o : rows)
		{
			RequestParams row = (RequestParams) o;
			xml.append("<row>");
			for (String n : row.getNames())
			{
				// Names and values are XML-escaped, and a null value is written as an empty
				// element.
				xml.append("<col name=\"").append(StringUtils.escapeXml(n)).append("\">").append(StringUtils.escapeXml(StringUtils.orDefault(row.get(n), ""))).append("</col>");
			}
			xml.append("</row>\n");
		}
		File f = new File(file);
		// Creates missing parent directories first so that writing to a new folder does not fail.
		if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), xml.append("</rows>\n").toString().getBytes(StandardCharsets.UTF_8));
	}
}
