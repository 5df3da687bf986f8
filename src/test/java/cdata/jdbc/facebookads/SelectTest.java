package cdata.jdbc.facebookads;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** SELECT through the driver, on a view script in the Location folder: what the driver evaluates itself. */
public class SelectTest
{
	private static String url;

	@BeforeClass
	public static void writeView() throws Exception
	{
		File location = Files.createTempDirectory("location").toFile();
		StringBuilder body = new StringBuilder();
		// Rows are not in Id order, so any ordering in the results comes from ORDER BY.
		String[][] rows = { { "1", "red" }, { "3", "blue" }, { "2", "green" } };
		for (String[] r : rows)
		{
			// Name is the Prefix input followed by the colour; with no Prefix the name is just the
			// colour.
			body.append("<api:set attr=\"Id\" value=\"").append(r[0]).append("\"/><api:set attr=\"Name\" value=\"[Prefix | def('')]")
				.append(r[1]).append("\"/><api:push/>");
		}
		// Id is typed int, which surfaces as Types.INTEGER; Prefix is an input, not a column.
		Files.write(new File(location, "Colors.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">"
				+ "<api:info title=\"Colors\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Name\" xs:type=\"string\"/>"
				+ "<input name=\"Prefix\" xs:type=\"string\"/></api:info><api:script method=\"GET\">" + body
				+ "</api:script></api:script>").getBytes("UTF-8"));
		url = "jdbc:facebookads:OAuthAccessToken=tok;Location=" + location.getPath();
	}

	/** The rows, each as its values joined by commas. */
	static List<String> read(ResultSet rs) throws SQLException
	{
		List<String> out = new ArrayList<String>();
		while (rs.next())
		{
			StringBuilder row = new StringBuilder();
			// A null value is appended as the text "null".
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "," : "").append(rs.getString(i));
			out.add(row.toString());
		}
		return out;
	}

	@Test
	public void whereOrderByAndLimitAreEvaluatedByTheDriver() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			// The WHERE keeps all three rows (red by LIKE, blue and green by Id). Name DESC gives
			// red, green, blue, and LIMIT 2 leaves red and green.
			ResultSet rs = c.createStatement().executeQuery("SELECT Id, Name FROM Colors WHERE Id > 1 OR Name LIKE 'r%' ORDER BY Name DESC LIMIT 2");
			assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
			assertEquals(java.util.Arrays.asList("1,red", "2,green"), read(rs));
		}
	}

	@Test
	public void aPreparedParameterReachesTheScriptAsAnInput() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			// Prefix goes to the script as an input; it is not a filter on the rows.
			PreparedStatement ps = c.prepareStatement("SELECT Name FROM Colors WHERE Prefix = ? AND Id = ?");
			ps.setString(1, "dark-");
			ps.setInt(2, 3);
			assertEquals(java.util.Arrays.asList("dark-blue"), read(ps.executeQuery()));
			// Only the first parameter changes; the Id = 3 set before still applies.
			ps.setString(1, "light-");
			assertEquals(java.util.Arrays.asList("light-blue"), read(ps.executeQuery()));
		}
	}

	@Test
	public void anUnknownTableIsAnSQLException() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			c.createStatement().executeQuery("SELECT * FROM NoSuchTable");
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchTable"));
		}
	}
}
