package BrateVia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import graphapi.GraphApiStub;

/** Caching through the driver: AutoCache, Offline, CacheTolerance, CACHE, CHECKCACHE, NATIVEEXECUTE, COMMIT, LOADMEMORY and api:cache. */
public class CacheTest
{
	private static List<String> rows(String url, String sql) throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery(sql))
		{
			List<String> out = new ArrayList<String>();
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				// One string per row, columns joined by commas, nulls shown as "null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "," : "").append(rs.getString(i));
				out.add(row.toString());
			}
			return out;
		}
	}

	// A Location folder with the table Colors (Id key, Name) holding these "id,name" rows.
	private static File colors(File folder, String... rows) throws Exception
	{
		StringBuilder body = new StringBuilder();
		for (String r : rows)
		{
			// Rows are split on commas, so a name cannot contain one.
			String[] p = r.split(",");
			body.append("<api:set attr=\"Id\" value=\"" + p[0] + "\"/><api:set attr=\"Name\" value=\"" + p[1] + "\"/><api:push/>");
		}
		// Rewrites Colors.rsd on every call, so a later call replaces the rows the source returns.
		Files.write(new File(folder, "Colors.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"Colors\">"
				+ "<attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Name\" xs:type=\"string\"/></api:info><api:script method=\"GET\">" + body
				+ "</api:script></api:script>").getBytes("UTF-8"));
		return folder;
	}

	private static String stub(GraphApiStub stub, String settings) throws Exception
	{
		// Each call makes a new cache folder. Later replace() calls on the returned URL keep that
		// folder, and so see the same cache.
		return "jdbc:facebookads:URL=" + stub.baseUrl() + ";OAuthAccessToken=EAAStubUserToken0001;CacheLocation="
				+ Files.createTempDirectory("cache") + ";" + settings;
	}

	@Test
	public void autoCacheRowsAnswerOfflineWithTheSourceGone() throws Exception
	{
		GraphApiStub stub = GraphApiStub.start(0);
		String url = stub(stub, "AutoCache=true");
		String sql = "SELECT Id, Name FROM Campaigns WHERE Status = 'ACTIVE' ORDER BY Name";
		List<String> live = rows(url, sql);
		// The stub stops before the offline queries, so their rows can only come from the cache.
		stub.stop();
		assertEquals(3, live.size());
		assertEquals(live, rows(url.replace("AutoCache=true", "Offline=true"), sql));
		// A count of 4 when the filtered query returned 3 shows the cache holds Campaigns rows the
		// filter left out.
		assertEquals(Arrays.asList("4"), rows(url.replace("AutoCache=true", "Offline=true"), "SELECT COUNT(*) FROM Campaigns"));
		try
		{
			rows(url.replace("AutoCache=true", "Offline=true"), "SELECT * FROM AdSets");
			fail("AdSets was never cached");
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("not in the cache"));
		}
	}

	@Test
	public void aRowChangedAtTheSourceStaysStaleWithinCacheTolerance() throws Exception
	{
		GraphApiStub stub = GraphApiStub.start(0);
		try
		{
			String url = stub(stub, "AutoCache=true;CacheTolerance=3600"), sql = "SELECT Name FROM Campaigns WHERE Id = '120200000000001'";
			assertEquals(Arrays.asList("Spring Sale"), rows(url, sql));
			// Renames the campaign at the source behind the driver's back.
			HttpURLConnection post = (HttpURLConnection) new URL(stub.baseUrl() + "120200000000001?access_token=EAAStubUserToken0001").openConnection();
			post.setRequestMethod("POST");
			post.setDoOutput(true);
			try (OutputStream out = post.getOutputStream())
			{
				out.write("name=Summer Sale".getBytes("UTF-8"));
			}
			assertEquals(200, post.getResponseCode());
			// Within the 3600-second tolerance the cached name is still returned. Tolerance 0
			// forces a fresh read.
			assertEquals(Arrays.asList("Spring Sale"), rows(url, sql));
			assertEquals(Arrays.asList("Summer Sale"), rows(url.replace("CacheTolerance=3600", "CacheTolerance=0"), sql));
		}
		finally
		{
			stub.stop();
		}
	}

	@Test
	public void cacheStatementNativeExecuteAndCommitOnAJdbcCacheDatabase() throws Exception
	{
		// The connection value is quoted because it contains ';'. DB_CLOSE_DELAY=-1 keeps the H2
		// memory database alive between connections, which the query at the end depends on.
		String url = "jdbc:facebookads:Location=" + colors(Files.createTempDirectory("loc").toFile(), "1,red", "2,green", "3,blue")
				+ ";CacheDriver=org.h2.Driver;CacheConnection='jdbc:h2:mem:cachetest;DB_CLOSE_DELAY=-1'";
		try (Connection c = DriverManager.getConnection(url))
		{
			Statement s = c.createStatement();
			// Ids 2 and 3 match, so 2 rows are cached.
			assertEquals(2, s.executeUpdate("CACHE Greens WITH TRUNCATE SELECT Id, Name FROM Colors WHERE Id >= 2"));
			// Identifiers are quoted because H2 upper-cases unquoted names.
			assertEquals(1, s.executeUpdate("NATIVEEXECUTE 'DELETE FROM \"Greens\" WHERE \"Id\" = 3'"));
			assertEquals(0, s.executeUpdate("COMMIT"));
		}
		// A new connection sees the delete only because it was committed.
		assertEquals(Arrays.asList("2,green"), rows(url, "NATIVEEXECUTE 'SELECT \"Id\", \"Name\" FROM \"Greens\"'"));
	}

	@Test
	public void checkCacheFindsAndRepairsTheRowsThatDiffer() throws Exception
	{
		File folder = colors(Files.createTempDirectory("loc").toFile(), "1,red", "2,green", "3,blue");
		String url = "jdbc:facebookads:Location=" + folder + ";CacheLocation=" + Files.createTempDirectory("cache");
		try (Connection c = DriverManager.getConnection(url))
		{
			assertEquals(3, c.createStatement().executeUpdate("CACHE Colors"));
		}
		// The source now has Id 2 renamed, Id 3 gone and Id 4 new.
		colors(folder, "1,red", "2,lime", "4,black");
		// SKIP DELETED leaves out Id 3, which is only in the cache.
		assertEquals(Arrays.asList("2,Modified", "4,Missing"), rows(url, "CHECKCACHE Colors SKIP DELETED"));
		// REPAIR reports the same differences, then changes the cache, so the next two checks find
		// nothing.
		assertEquals(Arrays.asList("2,Modified", "4,Missing", "3,Deleted"), rows(url, "CHECKCACHE Colors AGAINST Colors WITH REPAIR"));
		assertEquals(new ArrayList<String>(), rows(url, "CHECKCACHE Colors AGAINST Colors"));
		assertEquals(new ArrayList<String>(), rows(url, "CHECKCACHE Colors"));
		assertEquals(Arrays.asList("1,red", "2,lime", "4,black"), rows(url.replace("CacheLocation", "Offline=true;CacheLocation"), "SELECT * FROM Colors"));
	}

	@Test
	public void loadMemoryKeepsTheRowsLaterSelectsRead() throws Exception
	{
		File folder = colors(Files.createTempDirectory("loc").toFile(), "1,red", "2,green");
		try (Connection c = DriverManager.getConnection("jdbc:facebookads:Location=" + folder))
		{
			ResultSet rs = c.createStatement().executeQuery("LOADMEMORY SELECT * FROM Colors");
			assertTrue(rs.next() && rs.next() && !rs.next());
			// Rewriting the source does not affect the loaded rows: without them, Id 9 "white"
			// would be returned.
			colors(folder, "9,white");
			rs = c.createStatement().executeQuery("SELECT Name FROM Colors WHERE Id > 1");
			assertTrue(rs.next());
			assertEquals("green", rs.getString(1));
			assertFalse(rs.next());
		}
	}

	@Test
	public void aColumnNotLoadedIsReadLiveForTheLoadedRowOnly() throws Exception
	{
		GraphApiStub stub = GraphApiStub.start(0);
		try (Connection c = DriverManager.getConnection(stub(stub, "")))
		{
			// Only the PAUSED campaign is loaded. The later select returns just that row, with
			// Objective read live.
			c.createStatement().executeQuery("LOADMEMORY SELECT Id, Name, Status FROM Campaigns WHERE Status = 'PAUSED'");
			ResultSet rs = c.createStatement().executeQuery("SELECT Id, Objective FROM Campaigns");
			assertTrue(rs.next());
			assertEquals("120200000000003,OUTCOME_LEADS", rs.getString(1) + "," + rs.getString(2));
			assertFalse(rs.next());
		}
		finally
		{
			stub.stop();
		}
	}

	@Test
	public void apiCacheReplaysTheScriptsRowsFromItsFile() throws Exception
	{
		File folder = Files.createTempDirectory("loc").toFile(), script = new File(folder, "Words.rsd");
		Files.write(script.toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"Words\"><attr name=\"Word\" xs:type=\"string\"/>"
				+ "<input name=\"Prefix\"/></api:info><api:script method=\"GET\"><api:cache file=\"words.xml\" duration=\"5\"/>"
				+ "<api:set attr=\"Word\" value=\"[Prefix | def('none')] &amp; more\"/><api:push/></api:script></api:script>").getBytes("UTF-8"));
		// Dates the script 60 seconds back, older than the words.xml the first query writes.
		script.setLastModified(System.currentTimeMillis() - 60000);
		String url = "jdbc:facebookads:Location=" + folder;
		assertEquals(Arrays.asList("first & more"), rows(url, "SELECT Word FROM Words WHERE Prefix = 'first'"));
		assertTrue(new File(folder, "words.xml").exists());
		// Without Prefix the script would give "none & more". The old value shows the rows came
		// from words.xml.
		assertEquals(Arrays.asList("first & more"), rows(url, "SELECT Word FROM Words"));
	}
}
