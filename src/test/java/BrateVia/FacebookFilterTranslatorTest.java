package BrateVia;

import static org.junit.Assert.*;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Test;

public class FacebookFilterTranslatorTest
{
	private static ColumnMetadata campaigns() throws AdsConfigException
	{
		return ScriptEngine.load("Campaigns", ConnectionConfig.create("", null));
	}

	private static BaseStatement where(String condition) throws AdsConfigException
	{
		return ParsedStatement.parse("SELECT Id FROM Campaigns WHERE " + condition).getStatement();
	}

	@Test
	public void comparisonsBecomeGraphFilteringOperators() throws Exception
	{
		// The mappings are: LIKE 'x%' to STARTS_WITH, LIKE '%x%' to CONTAIN, <> to NOT_IN with a
		// one-element list, and IN to IN. Column names become the API's snake_case field names.
		String filtering = new FacebookFilterTranslator().buildFilteringParam(
				where("Name LIKE 'Spring%' AND DailyBudget >= 5000 AND DailyBudget < 9000 AND Objective <> 'OUTCOME_LEADS' AND EffectiveStatus IN ('ACTIVE', 'PAUSED')"
						+ " AND BidStrategy LIKE '%CAP%'"),
				null, campaigns());
		// The parameter comes URL-encoded after the &filtering= prefix.
		String json = URLDecoder.decode(filtering.substring("&filtering=".length()), StandardCharsets.UTF_8);
		// Each filter is checked with contains, so the order within the array is not pinned.
		assertTrue(json, json.contains("{\"field\": 'name', \"operator\": 'STARTS_WITH', \"value\": 'Spring'}"));
		assertTrue(json, json.contains("{\"field\": 'daily_budget', \"operator\": 'GREATER_THAN_OR_EQUAL', \"value\": '5000'}"));
		assertTrue(json, json.contains("{\"field\": 'daily_budget', \"operator\": 'LESS_THAN', \"value\": '9000'}"));
		assertTrue(json, json.contains("{\"field\": 'objective', \"operator\": 'NOT_IN', \"value\": ['OUTCOME_LEADS']}"));
		assertTrue(json, json.contains("{\"field\": 'effective_status', \"operator\": 'IN', \"value\": ['ACTIVE','PAUSED']}"));
		assertTrue(json, json.contains("{\"field\": 'bid_strategy', \"operator\": 'CONTAIN', \"value\": 'CAP'}"));
	}

	@Test
	public void onlyColumnsWithSupportedFiltersGoToTheRequest() throws Exception
	{
		FacebookFilterTranslator translator = new FacebookFilterTranslator();
		Hashtable<String, String> filters = translator.extractFilters(where("Id = '1' AND Name = 'x' AND EffectiveStatus IN ('ACTIVE', 'PAUSED')"), null, campaigns(), false);
		// Only Id goes into the returned filters, keyed by column and operator. Name is not sent.
		assertEquals("{id[=]=1}", filters.toString());
		// IN values are kept separately, keyed by the lowercased column name.
		assertEquals("[ACTIVE, PAUSED]", translator.filterValues.get("effectivestatus").toString());
		// Name was not translated, so the query is not fully handled by the API.
		assertFalse(translator.isFullyTranslated());
	}

	@Test
	public void orIsRefusedUnlessIgnored() throws Exception
	{
		FacebookFilterTranslator translator = new FacebookFilterTranslator();
		// With unsupported parts no longer ignored, OR throws.
		translator.setIgnoreUnsupported(false);
		try
		{
			translator.extractFilters(where("Id = '1' OR Id = '2'"), null, campaigns(), false);
			fail();
		}
		catch (AdsConfigException e)
		{
			assertEquals("The OR operator is not supported unless the SupportEnhancedSql option is enabled.", e.getMessage());
		}
	}
}
