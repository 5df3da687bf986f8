package cdata.jdbc.facebookads;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.*;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import graphapi.GraphApiStub;

/** Stored procedures (EXEC and CallableStatement) and the access token got at connect time, through the driver against the stand-in. */
public class ProceduresTest
{
	/**
	 * Client id and secret for the OAuth tests; the id must reappear as client_id in the
	 * authorization URL.
	 */
	private static final String APP = "OAuthClientId=1234567890123456;OAuthClientSecret=0123456789abcdef0123456789abcdef;";
	private static GraphApiStub stub;
	private static File location;

	@BeforeClass
	public static void start() throws Exception
	{
		// One stub serves every test in the class, so what it remembers, such as used codes,
		// carries from test to test.
		stub = GraphApiStub.start(0);
		// Also the connections' Location, so reports and schemas written by one test stay listed
		// for the others.
		location = Files.createTempDirectory("procedures").toFile();
	}

	@AfterClass
	public static void stop()
	{
		stub.stop();
	}

	private static Connection connect(String settings) throws SQLException
	{
		return DriverManager.getConnection("jdbc:facebookads:URL=" + stub.baseUrl() + ";OAuthAccessToken=EAAStubUserToken0001;Location=" + location + ";" + settings);
	}

	/** The first row the statement gives, by column name. */
	private static Map<String, String> exec(Connection c, String sql) throws SQLException
	{
		ResultSet rs = c.createStatement().executeQuery(sql);
		// Case-insensitive, so a lookup like "FileData" matches whatever casing the driver gives
		// the column.
		Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		// Fails with the SQL as message when there is no row; later rows are ignored.
		assertTrue(sql, rs.next());
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnName(i), rs.getString(i));
		return row;
	}

	@Test
	public void createAdInsightsReportWritesAViewThatAnswersSelect() throws Exception
	{
		try (Connection c = connect(""))
		{
			// Without @OutputDirectory the script comes back Base64-encoded in FileData and no
			// file is written.
			Map<String, String> out = exec(c, "EXEC CreateAdInsightsReport @ReportName = 'ClicksReport', @Fields = 'CampaignName,Clicks', @DatePreset = 'last_30d'");
			assertTrue(new String(Base64.getDecoder().decode(out.get("FileData")), "UTF-8").contains("title=\"ClicksReport\""));
			assertFalse(new File(location, "ClicksReport.rsd").exists());
			// Writing into Location is what lets the next SELECT name ClicksReport as a table.
			exec(c, "EXEC CreateAdInsightsReport @ReportName = 'ClicksReport', @Fields = 'CampaignName,Clicks', @DatePreset = 'last_30d', @OutputDirectory = '" + location + "'");
			assertTrue(new File(location, "ClicksReport.rsd").exists());
			// DateEnd is an input, not a column: the API applies its range, the driver does not
			ResultSet rs = c.createStatement().executeQuery("SELECT CampaignName, Clicks FROM ClicksReport WHERE Level = 'campaign' AND DateEnd <= '"
					+ java.time.LocalDate.now(java.time.ZoneOffset.UTC) + "'");
			assertTrue(rs.next());
			assertNotNull(rs.getString("CampaignName"));
		}
	}

	@Test
	public void aReportWithBreakdownsAnswersAsAdInsightsDoes() throws Exception
	{
		try (Connection c = connect(""))
		{
			exec(c, "EXEC CreateAdInsightsReport @ReportName = 'MyAgeReport', @Fields = 'Impressions,Clicks,Spend', @Breakdowns = 'Age,Gender', @DatePreset = 'last_7d', @OutputDirectory = '" + location + "'");
			List<String> report = SelectTest.read(c.createStatement().executeQuery("SELECT Age, Gender, Impressions FROM MyAgeReport"));
			assertFalse(report.isEmpty());
			// Same rows in the same order as AdInsights with the same preset.
			assertEquals(SelectTest.read(c.createStatement().executeQuery("SELECT Age, Gender, Impressions FROM AdInsights WHERE DatePreset = 'last_7d'")), report);
			// breakdowns whose API name has an underscore: a pair the API allows, sent under their API names
			exec(c, "EXEC CreateAdInsightsReport @ReportName = 'DevReport', @Fields = 'Impressions,Clicks', @Breakdowns = 'PublisherPlatform,ImpressionDevice', @DatePreset = 'last_7d', @OutputDirectory = '" + location + "'");
			List<String> expected = new ArrayList<String>();
			// Keeps only the first comma-joined value, Impressions; this holds only while
			// Impressions has no comma.
			for (String row : SelectTest.read(c.createStatement().executeQuery("SELECT Impressions, PublisherPlatform, ImpressionDevice FROM AdInsights WHERE DatePreset = 'last_7d'"))) expected.add(row.split(",")[0]);
			assertEquals(expected, SelectTest.read(c.createStatement().executeQuery("SELECT Impressions FROM DevReport")));
		}
	}

	@Test
	public void createInsightSchemaWritesAListedView() throws Exception
	{
		try (Connection c = connect(""))
		{
			CallableStatement call = c.prepareCall("{call CreateInsightSchema(?, ?)}"); // named after the inputs, in order
			call.setString(1, "page_follows");
			call.setString(2, "300000000000001");
			call.execute();
			assertEquals("success", call.getString("Result"));
			// The file is named after the insight in upper case, inside Location.
			assertEquals(new File(location, "PAGE_FOLLOWS.rsd").getPath(), call.getString("SchemaFile"));
			call = c.prepareCall("{call CreateInsightSchema('page_follows')}"); // a literal argument, then one set by name
			call.setString("Target", "300000000000001");
			call.execute();
			assertEquals("success", call.getString("Result"));
			ResultSet rs = c.getMetaData().getColumns(null, null, "PAGE_FOLLOWS", "EndTime");
			assertTrue(rs.next());
		}
	}

	@Test
	public void anInsightSchemaHasTheMetricsValueColumn() throws Exception
	{
		try (Connection c = connect(""))
		{
			exec(c, "EXEC CreateInsightSchema @InsightName = 'page_follows', @Target = '300000000000001'");
			assertTrue(c.getMetaData().getColumns(null, null, "PAGE_FOLLOWS", "Value").next());
		}
	}

	@Test
	public void anInsightViewReadsItsOwnTarget() throws Exception
	{
		try (Connection c = connect(""))
		{
			exec(c, "EXEC CreateInsightSchema @InsightName = 'page_impressions_by_country_unique', @Target = '300000000000001'");
			assertNotNull(exec(c, "SELECT US, GB FROM PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE").get("GB")); // a column per country
		}
	}

	@Test
	public void customAudienceUsersAreAddedAndRemoved() throws Exception
	{
		try (Connection c = connect(""))
		{
			String id = "120200000000402", users = "@CustomAudienceId = '" + id + "', @PayloadSchema = 'EMAIL', @PayloadData = '[\"a@example.com\",\"b@example.com\"]'";
			// The final check needs adds and removes to balance: the unhashed add counts both
			// entries invalid, and the PageSize 0 add fails.
			long before = Long.parseLong(exec(c, "SELECT ApproximateCount FROM CustomAudiences WHERE Id = '" + id + "'").get("ApproximateCount"));
			Map<String, String> added = exec(c, "EXEC AddCustomAudienceUsers " + users + ", @HashData = true");
			assertEquals("2", added.get("NumReceived"));
			assertEquals("0", added.get("NumInvalidEntries"));
			assertEquals("2", exec(c, "EXEC AddCustomAudienceUsers " + users).get("NumInvalidEntries")); // sent unhashed
			// A page size of 1 for two entries; the unchanged count at the end shows both were
			// still removed.
			exec(c, "EXEC RemoveCustomAudienceUsers " + users + ", @HashData = true, @PageSize = 1, @SessionId = 7");
			try
			{
				exec(c, "EXEC AddCustomAudienceUsers " + users + ", @PageSize = 0, @SessionId = 8");
				fail();
			}
			catch (SQLException e)
			{
				assertEquals(327683, e.getErrorCode());
			}
			assertEquals(before, Long.parseLong(exec(c, "SELECT ApproximateCount FROM CustomAudiences WHERE Id = '" + id + "'").get("ApproximateCount")));
		}
	}

	@Test
	public void oauthProceduresGetAndRefreshTokens() throws Exception
	{
		try (Connection c = connect(APP + "InitiateOAuth=OFF"))
		{
			String url = exec(c, "EXEC GetOAuthAuthorizationURL @CallbackUrl = 'http://127.0.0.1:1/cb', @State = 's1'").get("URL");
			assertTrue(url, url.contains("client_id=1234567890123456") && url.contains("state=s1"));
			HttpURLConnection dialog = (HttpURLConnection) new URL(url).openConnection();
			// The callback is never contacted, so port 1 need not answer; the code is read from
			// the Location header.
			dialog.setInstanceFollowRedirects(false);
			// Takes the code value up to the next '&'.
			String code = dialog.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
			Map<String, String> token = exec(c, "EXEC GetOAuthAccessToken @Verifier = '" + code + "', @CallbackUrl = 'http://127.0.0.1:1/cb'");
			assertTrue(token.get("OAuthAccessToken").startsWith("EAAStub"));
			// 2592000 seconds is 30 days (60 × 60 × 24 × 30).
			assertEquals("2592000", token.get("ExpiresIn"));
			CallableStatement refresh = c.prepareCall("{call RefreshOAuthAccessToken}");
			refresh.setString("OAuthRefreshToken", token.get("OAuthRefreshToken"));
			refresh.execute();
			// A refresh must yield a token different from the first.
			assertNotEquals(token.get("OAuthAccessToken"), refresh.getString("OAuthAccessToken"));
		}
	}

	@Test
	public void getAndRefreshStoresTheTokenForTheNextConnection() throws Exception
	{
		File settings = new File(location, "OAuthSettings.txt");
		String url = APP + "OAuthAccessToken=;InitiateOAuth=GETANDREFRESH;OAuthVerifier=stub-auth-code;OAuthSettingsLocation=" + settings;
		try (Connection c = connect(url))
		{
			assertNotNull(exec(c, "SELECT Id FROM Campaigns LIMIT 1").get("Id"));
		}
		// Read after the connection closes, so the token must already be on disk.
		String stored = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
		assertTrue(stored, stored.contains("OAuthAccessToken=EAAStub"));
		try (Connection c = connect(url)) // the code is used up at the stand-in: only the stored token can serve
		{
			assertNotNull(exec(c, "SELECT Id FROM Campaigns LIMIT 1").get("Id"));
		}
	}

	@Test
	public void resetOAuthClearsTheStoredToken() throws Exception
	{
		// Asks the dialog for a code of this test's own instead of the one used up by the
		// GETANDREFRESH test.
		HttpURLConnection dialog = (HttpURLConnection) new URL(stub.baseUrl() + "dialog/oauth?client_id=1234567890123456&redirect_uri=http%3A%2F%2F127.0.0.1%3A1%2Fcb").openConnection();
		dialog.setInstanceFollowRedirects(false);
		File settings = new File(location, "Reset.txt");
		String url = APP + "OAuthAccessToken=;InitiateOAuth=GETANDREFRESH;CallbackURL=http://127.0.0.1:1/cb;OAuthSettingsLocation=" + settings
				+ ";OAuthVerifier=" + dialog.getHeaderField("Location").replaceAll(".*code=", "");
		try (Connection c = connect(url))
		{
			assertEquals("true", exec(c, "EXEC ResetOAuth").get("Success"));
			exec(c, "SELECT Id FROM Campaigns LIMIT 1"); // this connection's token is gone too
			// Reached only if the SELECT succeeds; the catch expects it to fail.
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("code has been used"));
		}
		// ResetOAuth leaves the settings file empty, not deleted.
		assertEquals("", new String(Files.readAllBytes(settings.toPath()), "UTF-8"));
		try (Connection c = connect(url)) // the code is used up and no token is stored
		{
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("code has been used"));
		}
	}

	@Test
	public void callingAnUnknownProcedureFailsAsExecDoes() throws Exception
	{
		try (Connection c = connect(""))
		{
			// The error comes from prepareCall itself, before any execute.
			c.prepareCall("{call NoSuchProcedure(?)}");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("The procedure NoSuchProcedure does not exist.", e.getMessage());
		}
	}

	@Test
	public void aMissingRequiredInputFails() throws Exception
	{
		try (Connection c = connect(""))
		{
			c.createStatement().execute("EXEC CreateInsightSchema @Target = '300000000000001'");
			fail();
		}
		catch (SQLException e)
		{
			// The message must name the missing input.
			assertTrue(e.getMessage(), e.getMessage().contains("InsightName"));
		}
	}
}
