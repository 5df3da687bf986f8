package BrateVia;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class JsonReaderTest
{
	private static final String PAGE = "{\"data\":[{\"id\":\"1\",\"targeting\":{\"geo_locations\":{\"countries\":[\"US\",\"GB\"]}},"
			+ "\"actions\":[{\"action_type\":\"link_click\",\"value\":\"3\"},{\"action_type\":\"like\",\"value\":\"5\"}],"
			+ "\"values\":[{\"value\":7,\"end_time\":\"t1\"},{\"value\":8.5,\"end_time\":\"t2\"}],\"note\":null}],"
			+ "\"paging\":{\"next\":\"http://x/next\"}}";

	private static List<FieldList> rows(JsonReader reader, ApiJob job) throws AdsConfigException
	{
		Hashtable<String, String> mapped = new Hashtable<String, String>();
		// Values outside the items are added to rows under the mapped name.
		mapped.put("/json/paging/next", "Nextpage");
		reader.parse(PAGE, mapped, Arrays.asList("/json/data"), true);
		return job.getRows();
	}

	@Test
	public void itemsBecomeRowsWithNestedFieldsFlattened() throws AdsConfigException
	{
		ApiJob job = new ApiJob();
		JsonReader reader = new JsonReader(job);
		// Each element of values becomes its own row, so one item gives two rows.
		reader.setRelativePaths(Arrays.asList("/json/data/values"));
		List<FieldList> rows = rows(reader, job);
		assertEquals(2, rows.size());
		FieldList row = rows.get(0);
		// Nested objects flatten with underscores and an array of scalars stays as JSON text. The
		// object itself is also kept whole under its own name.
		assertEquals("[\"US\",\"GB\"]", row.get("targeting_geo_locations_countries"));
		assertEquals("{\"geo_locations\":{\"countries\":[\"US\",\"GB\"]}}", row.get("targeting"));
		// An array of objects gives one repeated field per member.
		assertEquals(2, row.count("actions_action_type"));
		assertEquals("like", row.getAt("actions_action_type", 1));
		assertEquals("7", row.get("values_value"));
		assertEquals("8.5", rows.get(1).get("values_value"));
		assertEquals("t2", rows.get(1).get("values_end_time"));
		// The mapped paging value appears on the second row.
		assertEquals("http://x/next", rows.get(1).get("Nextpage"));
		// A null member adds no field.
		assertFalse(row.has("note"));
	}

	@Test
	public void aggregatesMayBeXml() throws AdsConfigException
	{
		ApiJob job = new ApiJob();
		JsonReader reader = new JsonReader(job);
		reader.setAggregateFormat("XML");
		// In XML form each array element repeats its element name.
		assertEquals("<targeting><geo_locations><countries>US</countries><countries>GB</countries></geo_locations></targeting>",
				rows(reader, job).get(0).get("targeting"));
	}

	@Test
	public void valuesAreFoundByPath()
	{
		JsonReader reader = new JsonReader();
		reader.load(PAGE);
		reader.parse();
		// Both JSONPath and /json slash paths are accepted, with zero-based indexes.
		reader.moveTo("$.data[0].actions[1].value");
		assertEquals("5", reader.getValue());
		reader.moveTo("/json/data/0/values/1/value");
		assertEquals(JsonReader.NUMBER, reader.getTokenType());
		reader.moveTo("$.data[0].note");
		assertEquals(JsonReader.NULL, reader.getTokenType());
		assertFalse(reader.hasPath("$.paging.previous"));
	}

	@Test
	public void brokenJsonIsAnError()
	{
		try
		{
			new JsonReader(new ApiJob()).parse("{\"data\":[1,}", new Hashtable<String, String>(), Arrays.asList("/json/data"), true);
			fail();
		}
		catch (AdsConfigException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("The response is not valid JSON"));
		}
	}
}
