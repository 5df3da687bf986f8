package BrateVia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import graphapi.GraphApiStub;

/** SELECTs through FacebookAdsQuery against the Graph API stand-in, in a context made as the script engine makes it. */
public class FacebookAdsQueryTest
{
	/**
	 * Started once for the class on any free port (0), and stopped after the class.
	 */
	private static GraphApiStub stub;

	@BeforeClass
	public static void start() throws Exception
	{
		stub = GraphApiStub.start(0);
	}

	@AfterClass
	public static void stop()
	{
		stub.stop();
	}

	// Runs the op as a table script would (input RelationType; objects connection and query), then again with rows@next while the last row has one.
	private static List<FieldList> select(String settings, String sql, String relationType) throws Exception
	{
		DatabaseConnection connection = ConnectionConfig.create("URL=" + stub.baseUrl() + ";OAuthAccessToken=EAAStubUserToken0001;" + settings, null);
		List<FieldList> rows = new ArrayList<FieldList>();
		String next = null;
		int pages = 0;
		do
		{
			// Connection and query sit on the parent job and the per-call inputs on the child, as
			// the script engine arranges them.
			ApiJob parent = new ApiJob();
			parent.setAttribute("connection", connection);
			parent.setAttribute("query", ParsedStatement.parse(sql));
			FieldList inputs = new FieldList();
			inputs.set("RelationType", relationType);
			// Null on the first pass. After that it holds the token read from the last row of the
			// previous page.
			inputs.set("rows@next", next);
			ApiJob job = new ApiJob(parent, inputs);
			new FacebookAdsQuery().run(job);
			// Results are flushed before getRows so the page is complete.
			job.flushResults();
			next = null;
			for (FieldList row : job.getRows())
			{
				rows.add(row);
				next = row.get("rows@next");
			}
		}
		while (next != null && ++pages < 10);
		return rows;
	}

	private static String ids(List<FieldList> rows)
	{
		StringBuilder ids = new StringBuilder();
		for (FieldList row : rows) ids.append(ids.length() > 0 ? "," : "").append(row.get("Id"));
		return ids.toString();
	}

	@Test
	public void edgeOfTheDefaultAccountIsReadPageByPage() throws Exception
	{
		// Page size 3 with four campaigns gives two pages: 3 rows, then 1.
		List<FieldList> rows = select("Pagesize=3", "SELECT Id, Name, EffectiveStatus FROM Campaigns", "campaigns");
		assertEquals("120200000000001,120200000000002,120200000000003,120200000000004", ids(rows));
		// Only the last row of a full page carries rows@next.
		assertNotNull(rows.get(2).get("rows@next"));
		assertNull(rows.get(3).get("rows@next"));
		assertEquals("PAUSED", rows.get(2).get("EffectiveStatus"));
		// Without AccountId or a Target filter, rows come from the default account.
		assertEquals("act_111111111", rows.get(3).get("target"));
	}

	@Test
	public void objectIsLookedUpById() throws Exception
	{
		List<FieldList> rows = select("OAuthClientSecret=0123456789abcdef", "SELECT Id, Name, DailyBudget FROM Campaigns WHERE Id = '120200000000003'", "campaigns");
		assertEquals(1, rows.size());
		assertEquals("Lead Gen Q1", rows.get(0).get("Name"));
		assertEquals("7000", rows.get(0).get("DailyBudget"));
	}

	@Test
	public void whereOnTargetIsSentToTheApi() throws Exception
	{
		assertEquals("120200000000005", ids(select("", "SELECT Id, Name FROM Campaigns WHERE Target = 'act_222222222'", "campaigns")));
		// A Target in WHERE and the AccountId setting reach the same account. The setting takes
		// the number without the act_ prefix.
		assertEquals("120200000000005", ids(select("AccountId=222222222", "SELECT Id FROM Campaigns", "campaigns")));
	}

	@Test
	public void badTokenGivesTheApiError() throws Exception
	{
		try
		{
			select("OAuthAccessToken=EAAWrong", "SELECT Id FROM Campaigns", "campaigns");
			fail();
		}
		catch (AdsConfigException e)
		{
			assertEquals("Invalid OAuth access token.", e.getMessage());
			// The API's error code and message are passed through unchanged.
			assertEquals(190, e.getCode());
		}
	}
}
