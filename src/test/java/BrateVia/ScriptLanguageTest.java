package BrateVia;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The language a user's view script in the Location folder may use: if/else, enum with break/continue, keywords, cos, indexof. */
public class ScriptLanguageTest
{
	// Writes the view to a new Location folder, reads it from there and runs it.
	private static List<FieldList> view(String body, FieldList inputs) throws Exception
	{
		// Each call writes to a folder of its own, so a view written by another call is never
		// read.
		File dir = Files.createTempDirectory("rsd").toFile();
		Files.write(new File(dir, "MyView.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"MyView\">"
				+ "<attr name=\"v\"/></api:info><api:script method=\"GET\">" + body + "</api:script></api:script>").getBytes("UTF-8"));
		DatabaseConnection connection = ConnectionConfig.create("Location=" + dir, null);
		Schema schema = ScriptEngine.load("myview", connection);
		return ScriptEngine.run(schema, inputs, Collections.<String, Object>singletonMap("connection", connection));
	}

	private static FieldList in(String name, String... values)
	{
		FieldList f = new FieldList();
		// add keeps every value under the same name, which is what enum over an attribute and
		// indexof work on.
		for (String v : values) f.add(name, v);
		return f;
	}

	@Test
	public void ifElseChoosesEachBranch() throws Exception
	{
		// n=7 passes both tests; n=9 fails the second because '9' == '9' as text; n=3 takes the
		// else branch and does not set seven.
		String body = "<api:if attr=\"_input.n\" value=\"5\" operator=\"greaterthan\"><api:set attr=\"v\" value=\"big\"/>"
				+ "<api:else><api:set attr=\"v\" value=\"small\"/></api:else></api:if>"
				+ "<api:if exp=\"[n] &gt;= 7 and not ('[n]' == '9' || [n] &lt; 0)\"><api:set attr=\"seven\" value=\"yes\"/></api:if><api:push/>";
		FieldList row = view(body, in("n", "7")).get(0);
		assertEquals("big", row.get("v"));
		assertEquals("yes", row.get("seven"));
		row = view(body, in("n", "3")).get(0);
		assertEquals("small", row.get("v"));
		assertNull(row.get("seven"));
		assertNull(view(body, in("n", "9")).get(0).get("seven"));
	}

	@Test
	public void enumWithBreakAndContinue() throws Exception
	{
		// 1 is pushed, 2 is skipped by continue, 3 is pushed and 4 stops the loop; the second enum
		// pushes p and q, and the final push adds one row: 5 in all.
		List<FieldList> rows = view("<api:enum range=\"1..10\"><api:if attr=\"_value\" value=\"2\" operator=\"equals\"><api:continue/></api:if>"
				+ "<api:if attr=\"_value\" value=\"4\" operator=\"equals\"><api:break/></api:if><api:set attr=\"v\" value=\"[_index]:[_value]\"/>"
				+ "<api:push/></api:enum><api:enum attr=\"x\"><api:set attr=\"v\" value=\"[_value]\"/><api:push/></api:enum><api:push/>", in("x", "p", "q"));
		assertEquals(5, rows.size());
		assertEquals("1:1", rows.get(0).get("v"));
		assertEquals("3:3", rows.get(1).get("v"));
		assertEquals("q", rows.get(3).get("v"));
		// Loop variables such as _index are gone once the loop ends.
		assertNull(rows.get(4).get("_index"));
		try
		{
			// break outside a loop parses but fails when run.
			view("<api:break/>", null);
			fail();
		}
		catch (TagException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("api:break is not inside a loop"));
		}
	}

	@Test
	public void cosAndIndexOf() throws Exception
	{
		FieldList inputs = in("s", "x", "y", "z");
		inputs.set("a", "0");
		FieldList row = view("<api:set attr=\"c\" value=\"[a | cos()]\"/><api:set attr=\"i\" value=\"[s | indexof('y')]\"/>"
				+ "<api:set attr=\"j\" value=\"[s | indexof('q')]\"/><api:push/>", inputs).get(0);
		// cos(0) is 1.0. indexof counts from 1, so y, the second value, is 2 and a value not found
		// is -1.
		assertEquals("1.0", row.get("c"));
		assertEquals("2", row.get("i"));
		assertEquals("-1", row.get("j"));
	}

	@Test
	public void formatterGivenABadNumber() throws Exception
	{
		try
		{
			// The error names the formatter in upper case as its source.
			view("<api:set attr=\"c\" value=\"[a | cos()]\"/>", in("a", "1.5x"));
			fail();
		}
		catch (AdsConfigException e)
		{
			assertEquals("COS", e.getSource());
			assertEquals("The value '1.5x' is not a valid number.", e.getMessage());
		}
	}

	/** A test op: a row per number up to its input n, with its input t. */
	public static class CountOp implements Executable
	{
		public void execute(JobContext context) throws AdsConfigException
		{
			for (int i = 1; i <= StringUtils.parseInt(context.getValue("n")); i++)
			{
				context.setOutput("id", "row" + i);
				context.setOutput("t", context.getValue("t"));
				context.writeRow();
			}
		}

		public String configureSensitiveAttributes() { return ""; }
	}

	@Test
	public void keywordRunsItsOp() throws Exception
	{
		// The keyword "count" runs testCount, so both tags call the same op: two rows from n=[m]=2
		// and one more from n=1.
		ScriptEngine.register("testCount", CountOp::new);
		KeywordRegistry.register("count", "testCount");
		List<FieldList> rows = view("<api:set attr=\"t\" value=\"me\"/><api:count n=\"[m]\"/><api:testCount n=\"1\"/>", in("m", "2"));
		assertEquals(3, rows.size());
		assertEquals("row2", rows.get(1).get("id"));
		assertEquals("me", rows.get(2).get("t"));
	}

	@Test
	public void badTagsAreParseErrors() throws Exception
	{
		// if without attr or exp, else outside if, enum with neither range nor attr, break with an
		// attribute, and an unknown tag. Only a parse error passes; any other exception fails the
		// test.
		for (String body : new String[] { "<api:if value=\"1\"/>", "<api:else/>", "<api:enum/>", "<api:break x=\"1\"/>", "<api:count2/>" })
		{
			try
			{
				view(body, null);
				fail(body);
			}
			catch (ScriptParseException e)
			{
			}
		}
	}
}
