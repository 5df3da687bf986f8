/*
 * Rebuilds a script table's definition as .rsd XML text and saves it for CREATE SCHEMA. getSchema
 * loads the table through ScriptEngine and writes the table's properties as attributes of
 * api:info, one attr or input element per column, and then every other top-level script element
 * through the recursive write helper. createSchema calls getSchema and writes the result as UTF-8
 * to the Location folder. Lines end in CRLF, and attribute values and element text pass through
 * StringUtils.escapeXml.
 */
package BrateVia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cdata.jdbc.facebookads.ISchemaDefinition;

/**
 * The schema (.rsd script) text of the connection's script tables, written from each table's definition: its api:info
 * properties, a column (attr) or input for each of its columns with the column's properties, then its bodies.
 * CREATE SCHEMA [IF NOT EXISTS] Table writes it to the Location folder as Table.rsd.
 */
public class ScriptSchemaDefinition implements ISchemaDefinition
{
	/**
	 * Header names skipped when a column's headers are written as attributes; IsPseudoColumn is
	 * instead expressed by choosing input over attr.
	 */
	private static final List<String> LISTING_HEADERS = Arrays.asList("TableName", "IsPseudoColumn", "CatalogName", "SchemaName");

	private final ConnectionConfig connection;

	public ScriptSchemaDefinition(ConnectionConfig connection)
	{
		this.connection = connection;
	}

	public List<String> listSchemas()
	{
		return ScriptEngine.listTables(connection);
	}

	public String getSchema(String schemaName) throws AdsConfigException
	{
		Schema table = ScriptEngine.load(schemaName, connection);
		StringBuilder out = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:other=\"http://apiscript.com/ns?v1\">\r\n\r\n  <api:info");
		for (String name : table.getProperties().getNames()) attribute(out, name, table.getProperty(name));
		out.append(">\r\n");
		for (ReportColumn c : table.getAllColumns())
		{
			// The false argument is the default used when the column has no usable IsPseudoColumn
			// value.
			boolean input = StringUtils.toBoolean(c.getProperty("IsPseudoColumn"), false);
			out.append(input ? "    <input" : "    <attr");
			List<String> headers = c.getHeaders();
			// Headers are read as a flat name, value, name, value list, and i + 1 < size stops
			// before a trailing name with no value, so five entries write only pairs (0,1) and
			// (2,3).
			for (int i = 0; i + 1 < headers.size(); i += 2)
			{
				if (!LISTING_HEADERS.contains(headers.get(i))) attribute(out, headers.get(i), headers.get(i + 1));
			}
			out.append("/>\r\n");
		}
		out.append("  </api:info>\r\n");
		for (ScriptElement e : table.getScript().getChildren())
		{
			// The info element was already rebuilt above from the table's properties and columns,
			// so it is skipped here to avoid writing it twice; the match ignores case.
			if (!e.getLocalName().equalsIgnoreCase("info")) write(out.append("\r\n"), e, "  ");
		}
		return out.append("\r\n</api:script>\r\n").toString();
	}

	private static void attribute(StringBuilder out, String name, String value)
	{
		out.append(' ').append(name).append("=\"").append(StringUtils.escapeXml(value)).append('"');
	}

	private static void write(StringBuilder out, ScriptElement e, String indent)
	{
		out.append(indent).append('<').append(e.getName());
		for (ElementAttribute a : e.attributes) attribute(out, a.getName(), a.getValue());
		// An element with no children and only whitespace text is written self-closing.
		if (e.getChildren().isEmpty() && e.text.trim().isEmpty())
		{
			out.append("/>\r\n");
			return;
		}
		out.append('>').append(StringUtils.escapeXml(e.text.trim()));
		if (!e.getChildren().isEmpty()) out.append("\r\n");
		for (ScriptElement c : e.getChildren()) write(out, c, indent + "  ");
		// The closing tag is indented only when children were written on their own lines; a
		// text-only element closes on its opening line, as in <a>text</a>.
		out.append(e.getChildren().isEmpty() ? "" : indent).append("</").append(e.getName()).append(">\r\n");
	}

	/** CREATE SCHEMA: writes the table's script to the Location folder; 1 when written, 0 when it exists and IF NOT EXISTS is given. */
	public static int createSchema(CreateSchemaStatement statement, ConnectionConfig connection) throws AdsConfigException
	{
		String location = connection.get("Location");
		// Location is checked before the table is loaded, so a missing setting fails with a
		// statement error before any work is done.
		if (StringUtils.isEmpty(location))
			throw ErrorFactory.create(ErrorCategory.STMT, "You must specify the Location connection string property to indicate where the schema file will be saved.");
		String text = new ScriptSchemaDefinition(connection).getSchema(statement.getSchemaName());
		// The file name comes from the loaded table's own name plus .rsd, not from the statement's
		// text.
		File file = new File(location, ScriptEngine.load(statement.getSchemaName(), connection).getName() + ".rsd");
		// An existing file is never overwritten: with IF NOT EXISTS the result is 0, otherwise it
		// is an error.
		if (file.exists() && statement.isIfNotExists()) return 0;
		if (file.exists()) throw ErrorFactory.create(ErrorCategory.STMT, "The schema file {0} exists already.", file);
		try
		{
			// mkdirs creates a missing Location folder; its result is ignored, and a folder that
			// still cannot be used surfaces as the IOException from the write.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			// Wraps the I/O failure as a statement error that keeps the cause and names the file.
			throw ErrorFactory.createWithCause(ErrorCategory.STMT, "Cannot write the schema file {0}: {1}", e, file, e.getMessage());
		}
		return 1;
	}
}
