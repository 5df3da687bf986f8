package cdata.jdbc.facebookads;

import static org.junit.Assert.*;

import java.sql.*;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import graphapi.GraphApiStub;

/** SELECTs from the Facebook Ads tables through the driver, against the Graph API stand-in. */
public class FacebookAdsTablesTest
{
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

	private static List<String> query(String settings, String sql, String... params) throws SQLException
	{
		stub.requests.clear();
		try (Connection c = DriverManager.getConnection("jdbc:facebookads:URL=" + stub.baseUrl() + ";OAuthAccessToken=EAAStubUserToken0001;" + settings))
		{
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return SelectTest.read(ps.executeQuery());
		}
	}

	private static long requests(String part)
	{
		synchronized (stub.requests)
		{
			return stub.requests.stream().filter(r -> r.contains(part)).count();
		}
	}

	@Test
	public void everyTableAnswersRows() throws Exception
	{
		for (String table : new String[] { "AdAccounts", "Campaigns", "AdSets", "Ads", "AdCreatives", "AdImages", "AdLabels", "Albums",
				"Businesses", "CustomAudiences", "CustomConversions", "Pages", "Permissions", "LeadValues WHERE Target = '120200000000205'",
				"AuthorizedAdAccounts WHERE Target = '1234567890123456' AND Business = '500001'" })
		{
			assertFalse(table, query("", "SELECT * FROM " + table).isEmpty());
		}
	}

	@Test
	public void anEdgeIsReadPageByPage() throws Exception
	{
		assertEquals(Arrays.asList("120200000000101", "120200000000102", "120200000000103", "120200000000104", "120200000000105"),
				query("Pagesize=2", "SELECT Id FROM AdSets"));
		assertEquals(3, requests("/act_111111111/adsets?"));
	}

	@Test
	public void aPageIsLookedUpById() throws Exception
	{
		assertEquals(Arrays.asList("300000000000002,Stub Bikes,902"), query("", "SELECT Id, Name, FollowersCount FROM Pages WHERE Id = '300000000000002'"));
		assertEquals(1, requests("/300000000000002?"));
		assertEquals(0, requests("/pages?"));
	}

	@Test
	public void conditionsOnColumnsWithSupportedFiltersGoToTheApi() throws Exception
	{
		assertEquals(Arrays.asList("120200000000003,PAUSED"), query("", "SELECT Id, EffectiveStatus FROM Campaigns WHERE EffectiveStatus = 'PAUSED'"));
		assertEquals(1, requests("/campaigns?"));
		assertEquals(1, requests("effective_status=['PAUSED']"));
		assertEquals(Arrays.asList("120200000000205", "120200000000206"), query("", "SELECT Id FROM Ads WHERE UpdatedTime > '2024-02-25'"));
		assertEquals(1, requests("/ads?"));
		assertEquals(1, requests("updated_since="));
	}

	@Test
	public void otherConditionsAreEvaluatedByTheDriver() throws Exception
	{
		assertEquals(Arrays.asList("Spring Sale", "Brand Awareness", "Retargeting"),
				query("", "SELECT Name FROM Campaigns WHERE Name LIKE '%a%' AND (Status <> 'PAUSED' OR BuyingType IS NULL)"));
		assertEquals(1, requests("/act_111111111/campaigns?limit=50&fields="));
		assertEquals(0, requests("effective_status="));
	}

	@Test
	public void orderByWithLimitAndOffset() throws Exception
	{
		assertEquals(Arrays.asList("Retarget - Visitors", "Leads - Form"), query("", "SELECT Name FROM AdSets ORDER BY DailyBudget DESC LIMIT 2"));
		assertEquals(Arrays.asList("120200000000002", "120200000000003"), query("", "SELECT Id FROM Campaigns LIMIT 2 OFFSET 1"));
		assertEquals(1, requests("/me/adaccounts?limit=1&"));
	}

	@Test
	public void aParameterChoosesTheTarget() throws Exception
	{
		assertEquals(Arrays.asList("App Installs"), query("", "SELECT Name FROM Campaigns WHERE Target = ?", "act_222222222"));
		assertEquals(Arrays.asList("Installs - Android"), query("", "SELECT Name FROM AdSets WHERE Target = ? AND Status = ?", "act_222222222", "ACTIVE"));
	}

	@Test
	public void aBadTokenIsTheApisError() throws Exception
	{
		try
		{
			query("OAuthAccessToken=EAAWrong", "SELECT Id FROM Campaigns");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("Invalid OAuth access token.", e.getMessage());
			assertEquals(190, e.getErrorCode());
		}
		// a page-token fetch that failed is made again by the connection's next query
		try (Connection c = DriverManager.getConnection("jdbc:facebookads:URL=" + stub.baseUrl() + ";OAuthAccessToken=EAAWrong"))
		{
			stub.requests.clear();
			for (int i = 0; i < 2; i++)
			{
				try
				{
					c.createStatement().executeQuery("SELECT Id FROM Campaigns");
					fail();
				}
				catch (SQLException e)
				{
					assertEquals(190, e.getErrorCode());
				}
			}
			assertEquals(2, requests("/me/accounts"));
		}
	}
}
