package BrateVia;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ScriptEngineTest
{
	/**
	 * One key attribute Id and an input Target whose default is "me". Bodies are added after this
	 * and must close both api:script elements.
	 */
	private static final String HEAD = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"T\"><attr name=\"Id\" key=\"true\"/>"
			+ "<input name=\"Target\" default=\"me\"/></api:info><api:script method=\"GET\">";

	/** A test op: writes a row per value of its input "n", echoing its inputs and the connection it was handed. */
	public static class EchoOp implements Executable
	{
		public void execute(JobContext context) throws AdsConfigException
		{
			// One row per unit of n, so the number of rows equals n.
			for (int i = 1; i <= StringUtils.parseInt(context.getValue("n")); i++)
			{
				context.setOutput("id", "row" + i);
				context.setOutput("target", context.getValue("Target"));
				context.setOutput("conn", String.valueOf(context.getObject("connection")));
				context.writeRow();
			}
		}

		public String configureSensitiveAttributes() { return ""; }
	}

	private static List<FieldList> run(String body, FieldList inputs) throws AdsConfigException
	{
		// Registered before every parse so that the op is known whichever test runs first.
		ScriptEngine.register("testEcho", EchoOp::new);
		Schema schema = ScriptEngine.parse(HEAD + body + "</api:script></api:script>", null);
		// "C1" is what the op reads as its "connection" object.
		return ScriptEngine.run(schema, inputs, Collections.<String, Object>singletonMap("connection", "C1"));
	}

	@Test
	public void builtInScriptGivesTheDefinition() throws Exception
	{
		Schema schema = ScriptEngine.load("campaigns", null);
		assertEquals("Campaigns", schema.getName());
		int id = schema.indexOfColumn("id");
		assertTrue(schema.isKey(id));
		assertEquals("id", schema.getProperty(id, "other:selectname"));
		assertEquals("effective_status", ParamUtil.getColumn("Campaigns", "EffectiveStatus", schema).getProperty("internalcolumnname"));
		assertEquals("true", schema.getStringAttribute("target", "IsPseudoColumn"));
		assertEquals(java.sql.Types.TIMESTAMP, schema.get("CreatedTime").getType());
		// loadColumns gives the schema's columns followed by its inputs.
		assertEquals(schema.getColumnCount() + schema.getInputs().size(), ParamUtil.loadColumns(null, null, null, "Campaigns").length);
		ApiJob context = new ApiJob();
		assertEquals("campaign", ParamUtil.getTableInfo(context, "basic_campaign_report", true).getProperty("other:defaultlevel"));
		// The number of built-in scripts, so it changes with each script added or removed.
		assertEquals(42, ScriptEngine.listTables(null).size());
		for (String table : ScriptEngine.listTables(null)) assertNotNull(table, ScriptEngine.find(table, null).getScript());
	}

	@Test
	public void locationScriptComesFirst() throws Exception
	{
		File dir = Files.createTempDirectory("rsd").toFile();
		// A campaigns.rsd in the Location folder is used instead of the built-in one; HEAD
		// declares one column, hence the count of 1.
		Files.write(new File(dir, "campaigns.rsd").toPath(), (HEAD + "</api:script></api:script>").getBytes("UTF-8"));
		DatabaseConnection connection = ConnectionConfig.create("Location=" + dir, null);
		assertEquals(1, ParamUtil.readSchema(connection, null, null, "Campaigns").getColumnCount());
		assertTrue(ScriptEngine.listTables(connection).contains("campaigns"));
	}

	@Test
	public void setCallAndPushGiveRows() throws Exception
	{
		FieldList inputs = new FieldList();
		inputs.set("Target", "act_1");
		// The label is set once per op row: [id] is that row's output and [_input.n] the n set
		// before the call, so row 2 reads "row2-2".
		List<FieldList> rows = run("<api:set attr=\"n\" value=\"2\"/><api:call op=\"testEcho\">"
				+ "<api:set attr=\"label\" value=\"[id]-[_input.n]\"/><api:push/></api:call>", inputs);
		assertEquals(2, rows.size());
		assertEquals("row2-2", rows.get(1).get("label"));
		assertEquals("act_1", rows.get(0).get("target"));
		assertEquals("C1", rows.get(0).get("conn"));
		// Without inputs, Target takes the default "me" from the info block.
		assertEquals("me", run("<api:set attr=\"n\" value=\"1\"/><api:call op=\"testEcho\"><api:push/></api:call>", null).get(0).get("target"));
	}

	@Test
	public void notExistsAndThrow() throws Exception
	{
		// The throw fires only when Name is missing, and [Target] in its desc is substituted with
		// the default "me".
		String body = "<api:notexists attr=\"Name\"><api:throw code=\"500\" desc=\"Name is needed for [Target].\"/></api:notexists>"
				+ "<api:push/>";
		try
		{
			run(body, null);
			fail();
		}
		catch (AdsConfigException e)
		{
			assertEquals("Name is needed for me.", e.getMessage());
			assertEquals(500, e.getCode());
		}
		FieldList inputs = new FieldList();
		inputs.set("Name", "x");
		assertEquals("x", run(body, inputs).get(0).get("Name"));
	}

	@Test
	public void formatters() throws Exception
	{
		// def() gives a missing attribute a value; a pipe inside quotes is part of the argument,
		// not a formatter separator.
		FieldList row = run("<api:set attr=\"today\" value=\"[ nothing | def() | todate ]\"/>"
				+ "<api:set attr=\"from\" value=\"[_input.d | dateadd(Day, -30, 'yyyy-MM-dd')]\"/>"
				+ "<api:set attr=\"dflt\" value=\"[nothing | def('a|b')]\"/><api:push/>", params("d", "2024-03-05")).get(0);
		// The input less 30 days, counted back across the end of February.
		assertEquals("2024-02-04", row.get("from"));
		assertEquals("a|b", row.get("dflt"));
		assertTrue(row.get("today").startsWith(java.time.LocalDate.now().toString()));
		try
		{
			// A formatter on a missing attribute with no def() fails at run time, not at parse.
			run("<api:set attr=\"x\" value=\"[nothing | todate]\"/>", null);
			fail();
		}
		catch (TagException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("nothing does not exist"));
		}
	}

	@Test
	public void malformedScripts() throws Exception
	{
		// An unclosed element, api:loop, api:set without attr, and a script with no namespace
		// declaration or info block each fail to parse.
		for (String bad : new String[] { HEAD + "<api:set attr=\"x\">", HEAD + "<api:loop/></api:script></api:script>",
				HEAD + "<api:set value=\"1\"/></api:script></api:script>", "<api:script><api:set attr=\"a\"/></api:script>" })
		{
			try
			{
				ScriptEngine.parse(bad, null);
				fail(bad);
			}
			catch (ScriptParseException e)
			{
				// Parse failures are also AdsConfigExceptions, so callers that catch that type see
				// them too.
				assertTrue(e instanceof AdsConfigException);
			}
		}
	}

	private static FieldList params(String name, String value)
	{
		FieldList f = new FieldList();
		f.set(name, value);
		return f;
	}
}
