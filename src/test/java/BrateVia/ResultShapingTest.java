package BrateVia;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.Test;

/** How results are shaped: column overrides, column readers, blob limits, header pairs and the schema of a table. */
public class ResultShapingTest
{
	/**
	 * One row only, and the source is opened before it is returned so callers can call next at
	 * once.
	 */
	private static ResultSource source(String sql, ReportColumn[] columns, Object... values) throws Exception
	{
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		rows.add(new Vector<Object>(Arrays.asList(values)));
		ResultSource source = new ResultSource(null, SqlParser.parse(sql).getSelect(), new InMemoryResult(null, null).setData(columns, rows));
		source.open();
		return source;
	}

	@Test
	public void aColumnDefinitionRetypesABinaryColumnAsText() throws Exception
	{
		ColumnDefinition text = new ColumnDefinition();
		text.name = "Data";
		text.sqlType = "VARCHAR";
		text.primaryKey = true;
		ItemList<ColumnDefinition> specs = new ItemList<ColumnDefinition>();
		specs.add(text);
		// The definition is matched to the VARBINARY column by the name "Data", so its bytes are
		// read back as text; the é tests that they are decoded as UTF-8.
		OverrideResultSet rs = new OverrideResultSet(source("SELECT Id, Data FROM T", new ReportColumn[] { ReportColumnImpl.of("Id", Types.INTEGER),
				ReportColumnImpl.of("Data", Types.VARBINARY) }, 7, "héllo".getBytes("UTF-8")), null, specs, new FormatOptions(), false);
		assertEquals(Types.VARCHAR, rs.getColumns()[1].getType());
		assertTrue(rs.getColumns()[1].isPrimaryKey());
		assertEquals("true", rs.getColumns()[1].getProperty("IsSpecifiedColumnDataType"));
		assertTrue(rs.next());
		assertEquals(7, rs.getValue(0));
		assertEquals("héllo", rs.getValue(1));
	}

	@Test
	public void theColumnReaderWidensIntegers() throws Exception
	{
		ResultSource source = source("SELECT N FROM T", new ReportColumn[] { ReportColumnImpl.of("N", Types.INTEGER) }, 5);
		// An INTEGER column is read as BIGINT, so 5 comes back as 5L whichever flag the field is
		// given.
		ColumnValueReader raw = new ColumnValueReader(source, new ColumnField(0, source.getColumns()[0], true), new ConnectionContext());
		assertEquals(Types.BIGINT, raw.getSqlType());
		assertTrue(source.next());
		assertEquals(5L, raw.read().getValue());
		assertEquals(5L, new ColumnValueReader(source, new ColumnField(0, source.getColumns()[0], false), new ConnectionContext()).read().getValue());
	}

	@Test
	public void aLimitedBlobGivesItsLimitAlone() throws Exception
	{
		// A 4-byte limit on 6 bytes: the length and the stream both stop at "abcd".
		LimitedBlob blob = new LimitedBlob(new SerialBlob("abcdef".getBytes("UTF-8")), 4);
		assertEquals(4, blob.length());
		try (InputStream in = blob.getBinaryStream())
		{
			assertEquals("abcd", new String(in.readAllBytes(), "UTF-8"));
		}
		assertEquals("ab", new String(blob.getBytes(1, 2), "UTF-8"));
		// Blob positions start at 1, so this asks for 5 bytes from "c", but the limit leaves only
		// "cd".
		assertEquals("cd", new String(blob.getBytes(3, 5), "UTF-8"));
	}

	@Test
	public void headerPairsMergeAndFindOtherHeaders()
	{
		java.util.Hashtable<String, String> extra = new java.util.Hashtable<String, String>();
		extra.put("b", "3");
		// Headers are a flat name, value list, and a name already present has its value replaced
		// in place instead of being appended.
		assertEquals(Arrays.asList("a", "1", "b", "3"), HeaderPairs.mergeHeaders(Arrays.asList("a", "1", "b", "2"), extra));
		// A name with the "OTHER:" prefix is found when asked for without it.
		assertEquals("x", HeaderPairs.getHeaderValue(Arrays.asList("OTHER:fmt", "x"), "fmt"));
		// Only the names at even positions are kept.
		assertArrayEquals(new String[] { "a", "b" }, HeaderPairs.toStringArray(Arrays.asList("a", "1", "b", "2")));
	}

	@Test
	public void aTablesSchemaIsItsColumnsSelected() throws Exception
	{
		FieldList id = new FieldList(), name = new FieldList();
		id.set("ColumnName", "Id");
		id.set("DataType", "int");
		id.set("IsKey", "true");
		name.set("ColumnName", "Name");
		// DataType "int" maps to INTEGER and IsKey to the key flag; a column without a DataType
		// still gets the table name.
		ReportColumn[] columns = SchemaTableProvider.loadTablesFromDefinitions(null, "Colors", Arrays.asList(id, name));
		assertEquals(Types.INTEGER, columns[0].getType());
		assertTrue(columns[0].isPrimaryKey());
		assertEquals("Colors", columns[1].getTableName());
		assertEquals(SqlParser.parse("SELECT Id, Name FROM Colors").getStatement().toString(),
				SchemaTableProvider.buildSchemaFromTable(new ColumnList(columns), "Colors", false).getStatement().toString());
		SchemaTableProvider provider = new SchemaTableProvider(columns);
		assertSame(columns[1], provider.getTable(TableRef.of("Colors").build(), new NamedExpression("Name")));
	}
}
