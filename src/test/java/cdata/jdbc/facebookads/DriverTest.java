package cdata.jdbc.facebookads;

import static org.junit.Assert.*;

import BrateVia.DatabaseConnection;
import BrateVia.DriverUtil;
import BrateVia.ErrorCategory;
import BrateVia.ErrorDetail;
import BrateVia.ErrorFactory;

import java.io.IOException;
import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.Test;

public class DriverTest
{
	@Test
	public void connectsThroughDriverManagerWithUrlAndProperties() throws Exception
	{
		Properties info = new Properties();
		// AccountId is given both in the URL and in Properties, and the Properties value (act_2)
		// wins.
		info.setProperty("AccountId", "act_2");
		try (Connection c = DriverManager.getConnection(
				"jdbc:facebookads:OAuthAccessToken=tok;AccountId=act_1;Other=\"a=1;b=2\"", info))
		{
			DatabaseConnection settings = c.unwrap(FacebookAdsConnection.class).getSettings();
			// Property names are looked up without regard to case.
			assertEquals("tok", settings.getProperty("oauthaccesstoken"));
			assertEquals("act_2", settings.getProperty("AccountId"));
			assertEquals("a=1;b=2", settings.getProperty("Other"));
			// InitiateOAuth is not set, so this is its default.
			assertEquals("REFRESH", settings.getProperty("InitiateOAuth"));
			assertTrue(c.createStatement() instanceof FacebookAdsStatement);
			assertTrue(c.prepareStatement("SELECT * FROM Campaigns WHERE Id = ?") instanceof FacebookAdsPreparedStatement);
			assertEquals("FacebookAds", c.getMetaData().getDatabaseProductName());
		}
		// A URL meant for another driver gives null rather than an exception, as JDBC requires of
		// connect.
		assertNull(new FacebookAdsDriver().connect("jdbc:other:x=1", new Properties()));
	}

	@Test
	public void propertyInfoComesFromThePropertyTable() throws Exception
	{
		DriverPropertyInfo[] props = DriverManager.getDriver("jdbc:facebookads:").getPropertyInfo("jdbc:facebookads:InitiateOAuth=OFF", null);
		DriverPropertyInfo initiate = null;
		for (DriverPropertyInfo p : props)
		{
			// URL itself is not offered as a property.
			assertNotEquals("URL", p.name);
			if (p.name.equals("InitiateOAuth")) initiate = p;
		}
		assertEquals("OFF", initiate.value);
		assertEquals(Arrays.asList("OFF", "REFRESH", "GETANDREFRESH"), Arrays.asList(initiate.choices));
		assertTrue(initiate.description.length() > 0);
	}

	@Test
	public void closingALogicalConnectionKeepsThePhysicalOne() throws Exception
	{
		FacebookAdsConnectionPoolDataSource source = new FacebookAdsConnectionPoolDataSource();
		source.setURL("jdbc:facebookads:OAuthAccessToken=tok");
		PooledConnection pooled = source.getPooledConnection();
		final List<String> events = new ArrayList<String>();
		pooled.addConnectionEventListener(new ConnectionEventListener()
		{
			public void connectionClosed(ConnectionEvent e) { events.add("closed"); }
			public void connectionErrorOccurred(ConnectionEvent e) { events.add("error: " + e.getSQLException().getMessage()); }
		});
		Connection logical = pooled.getConnection();
		FacebookAdsConnection physical = logical.unwrap(FacebookAdsConnection.class);
		try
		{
			// The refused isolation level is also reported to the listeners as an error event,
			// ahead of the close event.
			logical.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			fail();
		}
		catch (SQLException expected)
		{
		}
		logical.close();
		assertTrue(logical.isClosed());
		// Closing the logical connection leaves the physical one open for the pool to reuse.
		assertFalse(physical.isClosed());
		assertEquals(2, events.size());
		assertTrue(events.get(0).startsWith("error: "));
		assertEquals("closed", events.get(1));

		// With UseConnectionPooling, a later getConnection with the same URL gets back the
		// physical connection freed by close.
		String url = "jdbc:facebookads:OAuthAccessToken=tok;UseConnectionPooling=true";
		Connection first = DriverManager.getConnection(url);
		FacebookAdsConnection firstPhysical = first.unwrap(FacebookAdsConnection.class);
		first.close();
		Connection second = DriverManager.getConnection(url);
		assertSame(firstPhysical, second.unwrap(FacebookAdsConnection.class));
		assertFalse(second.isClosed());
	}

	@Test
	public void logfileReceivesTheEventsOfAProcedure() throws Exception
	{
		java.io.File log = new java.io.File(java.nio.file.Files.createTempDirectory("log").toFile(), "fb.log");
		try (Connection c = DriverManager.getConnection("jdbc:facebookads:OAuthAccessToken=tok;Logfile=" + log))
		{
			// The procedure logs a createschema line. The log is read only after the connection
			// has closed.
			c.createStatement().executeQuery("EXEC CreateAdInsightsReport @ReportName = 'LogReport', @Fields = 'CampaignName,Clicks'");
		}
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("CreateAdInsightsReport: createschema"));
	}

	@Test
	public void anErrorKeepsItsRecords() throws Exception
	{
		// The detail is the top record (level 0). The IOException cause follows at level 1 with
		// code 0, since it carries none.
		Exception error = ErrorFactory.wrap(new IOException("network down"),
				new ErrorDetail(ErrorCategory.DATA_SOURCE, 190, "Invalid OAuth access token."));
		SQLException e = DriverUtil.toSQLException(error);
		IDriverSQLException records = (IDriverSQLException) e;
		assertEquals("Invalid OAuth access token.", e.getMessage());
		assertTrue(records.containsErrorCode(190));
		assertEquals(190, records.getErrorCodeFromSource("DATA_SOURCE"));
		assertTrue(records.containsErrorSource("IOException"));
		// unwrap gives the wrapping exception, whose cause is still the original IOException.
		assertEquals("network down", ((FacebookAdsSQLException) e).unwrap().getCause().getMessage());
		final List<String> seen = new ArrayList<String>();
		records.visit(new IDriverExceptionVisitor()
		{
			public void exceptionInfo(String entry) { seen.add("info " + entry); }
			public void nextRecordFromTop(String key, int level, String message, String solution, Map<String, String> props)
			{
				seen.add(level + " " + key + " " + message + " " + props.get("code"));
			}
		});
		assertEquals(Arrays.asList("info Invalid OAuth access token.", "0 DATA_SOURCE Invalid OAuth access token. 190",
				"1 IOException network down 0"), seen);
	}
}
