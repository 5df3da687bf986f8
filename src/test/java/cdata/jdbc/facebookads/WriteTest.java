package cdata.jdbc.facebookads;

import static org.junit.Assert.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import graphapi.GraphApiStub;

/** INSERT, UPDATE, UPSERT and DELETE on CustomAudiences through the driver, against the Graph API stand-in. */
public class WriteTest
{
	/**
	 * A new stub per test, so rows inserted by one test never meet another test's WHERE.
	 */
	private GraphApiStub stub;
	private Connection c;

	@Before
	public void start() throws Exception
	{
		stub = GraphApiStub.start(0);
		c = DriverManager.getConnection("jdbc:facebookads:URL=" + stub.baseUrl() + ";OAuthAccessToken=EAAStubUserToken0001");
	}

	@After
	public void stop() throws Exception
	{
		c.close();
		stub.stop();
	}

	private List<String> rows(String where) throws SQLException
	{
		// The WHERE text is spliced in as given; callers quote their own literals.
		ResultSet rs = c.createStatement().executeQuery("SELECT Id, Name, RetentionDays FROM CustomAudiences WHERE " + where);
		List<String> out = new ArrayList<String>();
		while (rs.next()) out.add(rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3));
		return out;
	}

	private String insert(String name) throws SQLException
	{
		Statement st = c.createStatement();
		// Target names the ad account the audience is created under.
		assertEquals(1, st.executeUpdate("INSERT INTO CustomAudiences (Target, Name, RetentionDays) VALUES ('act_111111111', '" + name + "', 30)"));
		ResultSet keys = st.getGeneratedKeys();
		assertTrue(keys.next());
		return keys.getString("Id");
	}

	@Test
	public void insertGivesTheNewIdAsGeneratedKey() throws Exception
	{
		String id = insert("Trial");
		assertEquals(Arrays.asList(id + ",Trial,30"), rows("Name = 'Trial'"));
	}

	@Test
	public void updateChangesTheObjectTheWhereNames() throws Exception
	{
		String id = insert("Trial");
		assertEquals(1, c.createStatement().executeUpdate("UPDATE CustomAudiences SET Name = 'Renamed', RetentionDays = 7 WHERE Id = '" + id + "'"));
		assertEquals(Arrays.asList(id + ",Renamed,7"), rows("Id = '" + id + "'"));
	}

	@Test
	public void upsertUpdatesByIdAndInsertsWithoutOne() throws Exception
	{
		String id = insert("Trial");
		Statement st = c.createStatement();
		// Only Name is sent, so RetentionDays keeps its inserted 30.
		assertEquals(1, st.executeUpdate("UPSERT INTO CustomAudiences (Id, Name) VALUES ('" + id + "', 'Upserted')"));
		// With no Id this inserts, and the new Id comes back as the generated key.
		assertEquals(1, st.executeUpdate("UPSERT INTO CustomAudiences (Target, Name, RetentionDays) VALUES ('act_111111111', 'New', 5)"));
		ResultSet keys = st.getGeneratedKeys();
		assertTrue(keys.next());
		// Expects the updated row before the new one.
		assertEquals(Arrays.asList(id + ",Upserted,30", keys.getString(1) + ",New,5"), rows("Name IN ('Upserted', 'New')"));
	}

	@Test
	public void deleteRemovesTheObject() throws Exception
	{
		String id = insert("Trial");
		assertEquals(1, c.createStatement().executeUpdate("DELETE FROM CustomAudiences WHERE Id = '" + id + "'"));
		assertEquals(new ArrayList<String>(), rows("Name = 'Trial'"));
	}

	@Test
	public void aBatchSendsEachParameterSet() throws Exception
	{
		PreparedStatement ps = c.prepareStatement("INSERT INTO CustomAudiences (Target, Name, RetentionDays) VALUES ('act_111111111', ?, ?)");
		for (int i = 1; i <= 2; i++)
		{
			ps.setString(1, "Batch" + i);
			ps.setInt(2, i);
			ps.addBatch();
		}
		// One update count per parameter set.
		assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
		assertEquals(2, rows("Name LIKE 'Batch%'").size());
	}

	@Test
	public void aReadOnlyColumnOrConnectionIsRefused() throws Exception
	{
		try
		{
			// ApproximateCount is read-only, so the whole UPDATE is refused.
			c.createStatement().executeUpdate("UPDATE CustomAudiences SET ApproximateCount = 5 WHERE Id = '120200000000401'");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("The column ApproximateCount cannot be updated.", e.getMessage());
		}
		try (Connection ro = DriverManager.getConnection("jdbc:facebookads:URL=" + stub.baseUrl() + ";OAuthAccessToken=EAAStubUserToken0001;Readonly=true"))
		{
			ro.createStatement().executeUpdate("DELETE FROM CustomAudiences WHERE Id = '120200000000401'");
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("read-only"));
		}
		// Both refusals left the row in place.
		assertEquals(1, rows("Id = '120200000000401'").size());
	}

	@Test
	public void theApiErrorReachesTheCaller() throws Exception
	{
		try
		{
			c.createStatement().executeUpdate("DELETE FROM CustomAudiences WHERE Id = '999'");
			fail();
		}
		catch (SQLException e)
		{
			// The API's own error text starts the message.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unsupported delete request. Object with ID '999' does not exist"));
		}
	}
}
