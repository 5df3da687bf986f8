package cdata.jdbc.facebookads;

import static org.junit.Assert.*;

import java.io.InputStreamReader;
import java.sql.*;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import graphapi.GraphApiStub;

/** Ad reports, prebuilt report views, async reports, the narrower-level retry and page insights, through the driver against the stand-in. */
public class InsightsTest
{
	private static GraphApiStub stub;
	private static JsonObject seed;

	@BeforeClass
	public static void start() throws Exception
	{
		stub = GraphApiStub.start(0);
		seed = JsonParser.parseReader(new InputStreamReader(GraphApiStub.class.getResourceAsStream("seed.json"), "UTF-8")).getAsJsonObject();
	}

	@AfterClass
	public static void stop()
	{
		stub.stop();
	}

	private static List<String> query(String settings, String sql) throws SQLException
	{
		stub.requests.clear();
		try (Connection c = DriverManager.getConnection("jdbc:facebookads:URL=" + stub.baseUrl() + ";OAuthAccessToken=EAAStubUserToken0001;" + settings))
		{
			return SelectTest.read(c.createStatement().executeQuery(sql));
		}
	}

	private static boolean requested(String part)
	{
		synchronized (stub.requests)
		{
			return stub.requests.stream().anyMatch(r -> r.contains(part));
		}
	}

	/** A daily figure of the seed (0 impressions, 1 clicks; "a:type" an action) summed over the ads whose field has the value, from `from` to `to` days ago. */
	private static long seed(String figure, String field, String value, int from, int to)
	{
		long sum = 0;
		for (JsonElement e : seed.getAsJsonObject("objects").getAsJsonObject("ads").getAsJsonArray("items"))
		{
			JsonObject ad = e.getAsJsonObject();
			JsonArray days = seed.getAsJsonObject("ad_daily").getAsJsonArray(ad.get("id").getAsString());
			// Ads without daily figures, or whose field has another value, add nothing.
			if (days == null || !ad.get(field).getAsString().equals(value)) continue;
			// ago counts back from the last entry, which is today. From 7 to 1 sums seven days
			// without today: with 30 entries, ago 1 reads index 28. The size check stops early if
			// the seed holds fewer days.
			for (int ago = to; ago <= from && ago < days.size(); ago++)
			{
				JsonArray day = days.get(days.size() - 1 - ago).getAsJsonArray();
				// Entry 4 of a day holds its actions. An action missing that day counts 0.
				JsonElement v = figure.startsWith("a:") ? day.get(4).getAsJsonObject().get(figure.substring(2)) : day.get(Integer.parseInt(figure));
				sum += v == null ? 0 : v.getAsLong();
			}
		}
		return sum;
	}

	/**
	 * all_days gives one row for the whole range rather than one per day.
	 */
	private static final String LAST_7D = " DatePreset='last_7d' AND TimeIncrement='all_days'";

	@Test
	public void reportSumsTheDailyFiguresOfTheDefaultAccount() throws Exception
	{
		// The expected sums cover 7 to 1 days ago, so today is not part of last_7d.
		assertEquals(Arrays.asList(seed("0", "account_id", "111111111", 7, 1) + "," + seed("1", "account_id", "111111111", 7, 1)),
				query("", "SELECT Impressions, Clicks FROM AdInsights WHERE" + LAST_7D));
		// The fields are matched as the request writes them, joined with ", ".
		assertTrue(requested("/act_111111111/insights?") && requested("date_preset=last_7d") && requested("fields=impressions, clicks"));
		String day = stub.today().minusDays(3).toString();
		// With a daily increment and both bounds on the same day, there is one row for that day.
		assertEquals(Arrays.asList(day + "," + seed("0", "account_id", "111111111", 3, 3)),
				query("", "SELECT DateStart, Impressions FROM AdInsights WHERE DateStart >= '" + day + "' AND DateStop <= '" + day + "' AND TimeIncrement='1'"));
	}

	@Test
	public void breakdownColumnsSplitTheFigures() throws Exception
	{
		List<String> rows = query("", "SELECT Age, Gender, Impressions FROM AdInsights WHERE" + LAST_7D);
		assertTrue(requested("breakdowns=age,gender"));
		long sum = 0;
		for (String r : rows) sum += Long.parseLong(r.split(",")[2]);
		// Twelve rows split the figures by age and gender, and together they still sum to the
		// unsplit total.
		assertEquals(12, rows.size());
		assertEquals(seed("0", "account_id", "111111111", 7, 1), sum);
		// The Gender condition leaves only the four female age groups.
		assertEquals(Arrays.asList("18-24,female", "25-34,female", "35-44,female", "45-54,female"),
				query("", "SELECT Age, Gender FROM AdInsights WHERE Gender = 'female' AND" + LAST_7D));
	}

	@Test
	public void prebuiltViewsRunAtTheirLevelWithTheirBreakdownsAndActionRows() throws Exception
	{
		List<String> rows = query("", "SELECT Age, Impressions FROM Demographic_Age_Report WHERE CampaignName = 'Spring Sale' AND" + LAST_7D);
		// This view asks at campaign level with an age breakdown. The seed sum uses the campaign
		// id of the campaign named in WHERE.
		assertTrue(requested("breakdowns=age&level=campaign"));
		long sum = 0;
		for (String r : rows) sum += Long.parseLong(r.split(",")[1]);
		assertEquals(4, rows.size());
		assertEquals(seed("0", "campaign_id", "120200000000001", 7, 1), sum);
		// Action rows give one row per action type, with ActionValue being its summed count.
		assertEquals(Arrays.asList("link_click," + seed("a:link_click", "campaign_id", "120200000000002", 7, 1)),
				query("", "SELECT ActionType, ActionValue FROM Basic_Campaign_Report WHERE CampaignName = 'Brand Awareness' AND ActionType = 'link_click' AND" + LAST_7D));
	}

	@Test
	public void asyncReportIsPolledUntilItsRunCompletes() throws Exception
	{
		List<String> rows = query("", "SELECT Gender, Clicks FROM AdInsights WHERE UseAsync = true AND" + LAST_7D);
		// A POST starts the run and a GET with limit reads its result. The rows must equal those
		// of the synchronous query.
		assertTrue(requested("POST /v23.0/act_111111111/insights?") && requested("/insights?limit="));
		assertEquals(query("", "SELECT Gender, Clicks FROM AdInsights WHERE" + LAST_7D), rows);
	}

	@Test
	public void tooMuchDataIsAskedForAgainAtNarrowerLevels() throws Exception
	{
		String sql = "SELECT AdId, SUM(Impressions) FROM AdInsights WHERE Level = 'ad' AND DatePreset='last_7d' AND TimeIncrement='1' GROUP BY AdId ORDER BY AdId";
		List<String> plain = query("", sql);
		// A system property applies to the whole JVM, so it is cleared in finally to keep the
		// other tests unaffected.
		System.setProperty("graphapi.maxRows", "15");
		try
		{
			try
			{
				query("RetryLevel=CAMPAIGN", sql);    // a campaign's 3 ads still give too many rows
				fail();
			}
			catch (SQLException e)
			{
				assertTrue(e.getMessage().contains("reduce the amount of data"));
			}
			// Narrowing down to AD gives the same rows as the unrestricted query. The requests to
			// a campaign and an ad set show each level was passed through.
			assertEquals(plain, query("RetryLevel=AD", sql));
			assertTrue(requested("/120200000000001/insights?") && requested("/120200000000101/insights?"));
		}
		finally
		{
			System.clearProperty("graphapi.maxRows");
		}
		// plain was read before the limit was set. Its first row is the lowest AdId, thanks to
		// ORDER BY.
		assertEquals(seed("0", "id", "120200000000201", 7, 1), Long.parseLong(plain.get(0).split(",")[1]));
	}

	@Test
	public void pageInsightsGiveAValueForEachDay() throws Exception
	{
		JsonArray daily = seed.getAsJsonObject("page_daily").getAsJsonObject("300000000000001").getAsJsonArray("page_impressions");
		String from = stub.today().minusDays(2).toString(), to = stub.today().toString();
		List<String> rows = query("", "SELECT EndTime, Value FROM PageAndPostInsights WHERE Target = '300000000000001' AND InsightName = 'PAGE_IMPRESSIONS'"
				+ " AND FromDateTime = '" + from + "' AND ToDateTime = '" + to + "'");
		// The range gives a row for from and one for the day before to, not one for to. The values
		// are the third-last and second-last seed entries.
		assertEquals(Arrays.asList(from + "T00:00:00Z," + daily.get(daily.size() - 3), stub.today().minusDays(1) + "T00:00:00Z," + daily.get(daily.size() - 2)), rows);
		assertTrue(requested("metric=page_impressions") && requested("period=day"));
	}

	@Test
	public void badDatePresetIsRefusedByTheApi() throws Exception
	{
		try
		{
			query("", "SELECT Impressions FROM AdInsights WHERE DatePreset = 'last_8d'");
			fail();
		}
		catch (SQLException e)
		{
			// The API's message comes through unchanged, including its (#100) prefix.
			assertTrue(e.getMessage().startsWith("(#100) date_preset must be one of"));
		}
	}
}
