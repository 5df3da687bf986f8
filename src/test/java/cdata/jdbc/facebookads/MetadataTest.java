package cdata.jdbc.facebookads;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The driver's metadata through JDBC: listings, sys_ and asys_ tables, the Location folder, user-defined views, CREATE SCHEMA. */
public class MetadataTest
{
	private static File location;
	private static String url;

	private static void write(String name, String text) throws Exception
	{
		Files.write(new File(location, name).toPath(), text.getBytes("UTF-8"));
	}

	@BeforeClass
	public static void writeScripts() throws Exception
	{
		location = Files.createTempDirectory("location").toFile();
		// The first %s fills the info (columns and inputs), the second the body of the GET script.
		String script = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"T\">%s</api:info><api:script method=\"GET\">%s</api:script></api:script>";
		// Colors has only readonly columns and is listed as a VIEW. Its GET pushes two rows.
		write("Colors.rsd", String.format(script, "<attr name=\"Id\" xs:type=\"int\" key=\"true\" readonly=\"true\"/><attr name=\"Name\" readonly=\"true\"/>"
				+ "<input name=\"Prefix\"/>", "<api:set attr=\"Id\" value=\"1\"/><api:set attr=\"Name\" value=\"red\"/><api:push/>"
				+ "<api:set attr=\"Id\" value=\"2\"/><api:set attr=\"Name\" value=\"blue\"/><api:push/>"));
		// Shades has a writable ColorId and is listed as a TABLE. Its references attribute gives
		// the foreign key checked below.
		write("Shades.rsd", String.format(script, "<attr name=\"Id\" key=\"true\" readonly=\"true\"/><attr name=\"ColorId\" xs:type=\"int\" references=\"Colors.Id\"/>", ""));
		// The .rsb script is a procedure. Its required input is listed as not nullable.
		write("Paint.rsb", String.format(script, "<input name=\"Color\" required=\"true\"/><attr name=\"Done\" xs:type=\"bool\"/>", ""));
		write("views.json", "{\"RedColors\": {\"query\": \"SELECT Id, Name FROM Colors WHERE Name = 'red'\"}}");
		// Views from this file are listed under the UserViews schema.
		url = "jdbc:facebookads:OAuthAccessToken=tok;Location=" + location.getPath() + ";UserDefinedViews=" + new File(location, "views.json");
	}

	/** The values of the columns, a row a line (values joined by commas). */
	private static List<String> read(ResultSet rs, String... columns) throws SQLException
	{
		List<String> out = new ArrayList<String>();
		while (rs.next())
		{
			StringBuilder row = new StringBuilder();
			// A null value is appended as the text "null".
			for (String c : columns) row.append(row.length() > 0 ? "," : "").append(rs.getString(c));
			out.add(row.toString());
		}
		return out;
	}

	@Test
	public void tablesOfTheScriptsAndTheViewsAreListedAndTheTablesPropertyRestrictsThem() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			List<String> tables = read(c.getMetaData().getTables(null, null, "%", null), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE");
			assertTrue(tables.containsAll(Arrays.asList("FacebookAds,Campaigns,VIEW", "FacebookAds,Colors,VIEW", "FacebookAds,Shades,TABLE", "UserViews,RedColors,VIEW")));
			// The internal template table is never listed.
			assertFalse(tables.toString().contains("AdInsightsTemplateInternal"));
			// The TABLE type filter drops Colors and the views, so only Shades is left.
			assertEquals(Arrays.asList("Shades"), read(c.getMetaData().getTables(null, null, "S%", new String[] { "TABLE" }), "TABLE_NAME"));
			assertEquals(Arrays.asList("FacebookAds", "UserViews"), read(c.getMetaData().getSchemas(), "TABLE_SCHEM"));
		}
		try (Connection c = DriverManager.getConnection(url + ";Tables=Shades;Views=Colors,Ads"))
		{
			// Tables and Views restrict the listing. Ads comes before Colors although Views names
			// them the other way round.
			assertEquals(Arrays.asList("Shades", "Ads", "Colors"), read(c.getMetaData().getTables(null, "FacebookAds", "%", null), "TABLE_NAME"));
		}
	}

	@Test
	public void columnsAreListedWithTheirTypesAndPseudoColumnsWhenAsked() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			// DATA_TYPE holds java.sql.Types codes: 4 is INTEGER and 12 is VARCHAR. The key Id is
			// not nullable, and Name, having no type, defaults to VARCHAR.
			assertEquals(Arrays.asList("Id,4,NO,1", "Name,12,YES,2"), read(c.getMetaData().getColumns(null, null, "Colors", "%"), "COLUMN_NAME", "DATA_TYPE", "IS_NULLABLE", "ORDINAL_POSITION"));
			assertEquals(Arrays.asList("Id", "Name"), read(c.getMetaData().getColumns(null, "UserViews", "Red%", null), "COLUMN_NAME"));
			assertTrue(read(c.getMetaData().getColumns(null, null, "Campaigns", "%"), "COLUMN_NAME").contains("AccountId"));
		}
		try (Connection c = DriverManager.getConnection(url + ";PseudoColumns=Colors=Prefix"))
		{
			// PseudoColumns adds the input Prefix to the columns, after the declared ones.
			assertEquals(Arrays.asList("Id", "Name", "Prefix"), read(c.getMetaData().getColumns(null, null, "Colors", null), "COLUMN_NAME"));
		}
	}

	@Test
	public void proceduresAndTheirParametersAreListed() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			assertTrue(read(c.getMetaData().getProcedures(null, null, "%"), "PROCEDURE_NAME").containsAll(Arrays.asList("Paint", "CreateAdInsightsReport")));
			assertEquals(Arrays.asList("Color,1,NO", "Done,4,YES"), read(c.getMetaData().getProcedureColumns(null, null, "Paint", "%"), "COLUMN_NAME", "COLUMN_TYPE", "IS_NULLABLE"));
		}
	}

	@Test
	public void primaryImportedAndExportedKeysAreListed() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			DatabaseMetaData md = c.getMetaData();
			// KEY_SEQ is one-based.
			assertEquals(Arrays.asList("Colors,Id,1"), read(md.getPrimaryKeys(null, null, "Colors"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
			String[] key = { "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME" };
			assertEquals(Arrays.asList("Colors,Id,Shades,ColorId"), read(md.getImportedKeys(null, null, "Shades"), key));
			assertEquals(Arrays.asList("Colors,Id,Shades,ColorId"), read(md.getExportedKeys(null, null, "Colors"), key));
			// Colors only exports its key and imports nothing.
			assertEquals(Arrays.asList(), read(md.getImportedKeys(null, null, "Colors"), key));
		}
	}

	@Test
	public void typeInfoListsTheTypesInTheirOrder() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			List<String> types = read(c.getMetaData().getTypeInfo(), "DATA_TYPE");
			assertTrue(types.containsAll(Arrays.asList("12", "4", "93")));
			// DATA_TYPE must rise strictly, so no type code may appear twice.
			for (int i = 1; i < types.size(); i++) assertTrue(Integer.parseInt(types.get(i - 1)) < Integer.parseInt(types.get(i)));
		}
	}

	@Test
	public void sysTablesAnswerSelectWithWhereAndOrderBy() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			ResultSet rs = c.createStatement().executeQuery("SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'Colors' ORDER BY Ordinal DESC");
			// Ordinal DESC puts Name before Id.
			assertEquals(Arrays.asList("Name,VARCHAR", "Id,INTEGER"), read(rs, "ColumnName", "DataTypeName"));
			rs = c.createStatement().executeQuery("SELECT * FROM sys_foreignkeys WHERE ForeignKeyType = 'FOREIGNKEY_TYPE_IMPORT'");
			assertEquals(Arrays.asList("Shades,ColorId,Colors"), read(rs, "TableName", "ColumnName", "ReferencedTableName"));
		}
	}

	@Test
	public void asysTablesAreFilledFromTheListings() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM ASYS_PROCEDUREPARAMETERS WHERE ProcedureName = 'Paint' ORDER BY Ordinal");
			// Ids join bracketed names ending in procedure and parameter. The optional attr Done
			// is INOUT, the required input IN.
			assertEquals(Arrays.asList("[FacebookAds][FacebookAds][Paint][Color],Color,IN", "[FacebookAds][FacebookAds][Paint][Done],Done,INOUT"),
					read(rs, "Id", "ParameterName", "Direction"));
			rs = c.createStatement().executeQuery("SELECT * FROM ASYS_VIEWS WHERE TableName LIKE 'Col%'");
			assertEquals(Arrays.asList("[FacebookAds][FacebookAds][Colors]"), read(rs, "Id"));
			rs = c.createStatement().executeQuery("SELECT * FROM ASYS_FOREIGNKEYS");
			// ToColumnId is the referenced key and FromColumnId the column that refers to it.
			assertEquals(Arrays.asList("[FacebookAds][FacebookAds][Colors][Id],[FacebookAds][FacebookAds][Shades][ColorId]"), read(rs, "ToColumnId", "FromColumnId"));
		}
	}

	@Test
	public void aUserDefinedViewRunsItsSelect() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			// The view's own WHERE and the outer Id = 1 both apply.
			assertEquals(Arrays.asList("red"), read(c.createStatement().executeQuery("SELECT Name FROM UserViews.RedColors WHERE Id = 1"), "Name"));
		}
	}

	@Test
	public void aScriptDroppedIntoLocationIsListed() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url))
		{
			// The listing reads Location again on each call, so the script written below shows up
			// without reconnecting.
			assertEquals(0, read(c.getMetaData().getTables(null, null, "Dropped", null), "TABLE_NAME").size());
			write("Dropped.rsd", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"Dropped\"><attr name=\"A\"/></api:info></api:script>");
			assertEquals(Arrays.asList("Dropped"), read(c.getMetaData().getTables(null, null, "Dropped", null), "TABLE_NAME"));
		}
		finally
		{
			// Deleted afterwards, so the other tests' listings do not include it.
			new File(location, "Dropped.rsd").delete();
		}
	}

	@Test
	public void withCacheMetadataATableKeepsTheColumnsFirstListed() throws Exception
	{
		String table = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"Kept\">%s</api:info></api:script>";
		// With CacheMetadata the first columns read are kept for the connection, even after the
		// file changes. A new connection without it reads the file again.
		try (Connection c = DriverManager.getConnection(url + ";CacheMetadata=true"))
		{
			write("Kept.rsd", String.format(table, "<attr name=\"A\"/>"));
			assertEquals(Arrays.asList("A"), read(c.getMetaData().getColumns(null, null, "Kept", null), "COLUMN_NAME"));
			write("Kept.rsd", String.format(table, "<attr name=\"A\"/><attr name=\"B\"/>"));
			assertEquals(Arrays.asList("A"), read(c.getMetaData().getColumns(null, null, "Kept", null), "COLUMN_NAME"));
		}
		try (Connection c = DriverManager.getConnection(url))
		{
			assertEquals(Arrays.asList("A", "B"), read(c.getMetaData().getColumns(null, null, "Kept", null), "COLUMN_NAME"));
		}
		finally
		{
			new File(location, "Kept.rsd").delete();
		}
	}

	@Test
	public void createSchemaWritesTheTableScriptToLocation() throws Exception
	{
		File folder = Files.createTempDirectory("schema").toFile();
		try (Connection c = DriverManager.getConnection("jdbc:facebookads:OAuthAccessToken=tok;Location=" + folder))
		{
			// 1 means the script was written. IF NOT EXISTS on an existing table returns 0, and
			// the plain form must throw. The AssertionError from fail is not an SQLException, so
			// it escapes the catch.
			assertEquals(1, c.createStatement().executeUpdate("CREATE SCHEMA Campaigns"));
			assertTrue(new String(Files.readAllBytes(new File(folder, "Campaigns.rsd").toPath()), "UTF-8").contains("op=\"facebookadoSelectOperation\""));
			assertTrue(read(c.getMetaData().getColumns(null, null, "Campaigns", null), "COLUMN_NAME").contains("AccountId"));
			assertEquals(0, c.createStatement().executeUpdate("CREATE SCHEMA IF NOT EXISTS Campaigns"));
			c.createStatement().executeUpdate("CREATE SCHEMA Campaigns");
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("exists already"));
		}
	}

	@Test
	public void aMalformedUserDefinedViewsFileIsAnSQLException() throws Exception
	{
		// The file is truncated JSON. Whether the error comes at connect or at listing, the catch
		// takes it, and the message must name the UserDefinedViews file.
		write("bad.json", "{\"V\": {\"query\": ");
		try (Connection c = DriverManager.getConnection("jdbc:facebookads:OAuthAccessToken=tok;UserDefinedViews=" + new File(location, "bad.json")))
		{
			c.getMetaData().getTables(null, null, "%", null);
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("UserDefinedViews file"));
		}
	}
}
