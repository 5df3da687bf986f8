/*
 * Turns a select query into an insights request, runs it through the inherited request machinery,
 * and writes each returned record as an output row. process gathers the target, period, date
 * bounds and insight names into requestParams, installs an InsightsRequestHandler, then calls
 * executeSelected and fetchPages. fetchPages and execute both call writeRows, which reads the
 * records that addRow collected in this.results. process sets audienceMetric and columnAliases,
 * which writeRows reads, so process has to run first. Row numbers carry on across calls because
 * the last number used is kept in the session under "insightIdTracker".
 */
package BrateVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class InsightsRowSource extends BaseGraphApiSource implements Operation, Executable {
	/**
	 * Set in process from the insight name. When true, process leaves out the default 30-day range
	 * and writeRows reads the breakdown dimension fields.
	 */
	private boolean audienceMetric = false;

	/**
	 * Maps a column's "other:internalname" property to that column's name, so writeRows can
	 * publish a raw result key under the column name instead of a name cut from the key.
	 */
	private Hashtable<String, String> columnAliases = new Hashtable<String, String>();

	@Override
	public String configureSensitiveAttributes() {
		return "";
	}

	@Override
	public void process(JobContext context) throws AdsConfigException  {
		// Runs before any inherited field is read below.
		initialize(context);

		if (GraphApiParams.isAuthenticateAsPage(connection)) {
			GraphApiParams.authenticatePage(this.context, connection, requestParams);
		}

		// countOf gives the next free index, so the new retry rule is added after any existing
		// "errorretrypath" entries. Its path and its value are stored at the same index so that
		// they form a pair.
		int count = requestParams.countOf("errorretrypath");
		requestParams.setAt("errorretrypath", "/json/error/code", count);
		requestParams.setAt("errorretryvalue", "190", count);

		loadColumns();

		// Clears any request param named after a column, except the two date bounds, so
		// column-named params hold only the values this method sets later.
		for (int i = 0; i < columns.size(); i++) {
			String name = columns.keyAt(i);
			if (!(name.equalsIgnoreCase("ToDateTime")) && !(name.equalsIgnoreCase("Fromdatetime"))) {
				requestParams.remove(name);
			}
		}

		// For example, a column named Value whose internalname is values_value_x adds
		// values_value_x -> Value.
		for (int i = 0; i < columns.size(); i++) {
			ReportColumn column = columns.getColumn(i);
			String prop = column.getProperty("other:internalname");

			if (!StringUtils.isEmpty(prop)) {
				columnAliases.put(prop, column.getName());
			}
		}

		pagingParams = this.context.getPagingParams();

		// Pass-through params are copied only when PseudoColumns is exactly "*=*".
		if (!StringUtils.isEmpty(connection.getParam("PseudoColumns")) && connection.getParam("PseudoColumns").equals("*=*"))
		{
			copyPassThroughParams(pagingParams, this.context, requestParams);
		}

		BaseStatement statement = query.getStatement();
		Hashtable<String, String> filters = filterTranslator.extractFilters(statement, parameters, columns, false);

		// Filter keys have the form column[operator], so "target[=]" is an equality filter on the
		// target column.
		if (filters.containsKey("target[=]")) {
			target = filters.get("target[=]");
		}

		Spec spec = ParamUtil.readConfig(context, statement.getTargetName(), true);
		String insightTargetIdentifier = spec.getString("other:entityidentifier");

		// When the check reports both target and id missing, the method returns without sending a
		// request or writing rows.
		if (isTargetAndIdMissing(filters, insightTargetIdentifier, filterTranslator.filterValues)) {
			return;
		}

		applyParams(connection, requestParams, filters, context);

		// An insight name in the WHERE clause wins over the job param and is sent lowercased.
		// POST_REACTIONS_BY_TYPE_TOTAL also forces Period to lifetime, which replaces the period
		// that applyParams stored.
		String insightName = ParamUtil.findValue(query.getStatement().getWhere(), "insightname");

		if (!StringUtils.isEmpty(insightName)) {
			requestParams.set("insightname", insightName.toLowerCase());

			if (StringUtils.equalsIgnoreCase(insightName, "POST_REACTIONS_BY_TYPE_TOTAL")) {
				requestParams.set("Period", "lifetime");
			}
		} else {
			insightName = context.getParam("insightname");
			requestParams.set("InsightName",  insightName);
		}

		audienceMetric =
				StringUtils.equalsIgnoreCase(insightName, "AUDIENCE_CITY") ||
			StringUtils.equalsIgnoreCase(insightName, "AUDIENCE_GENDER_AGE") ||
			StringUtils.equalsIgnoreCase(insightName, "AUDIENCE_COUNTRY");

		requestParams.set("isAudienceMetric", audienceMetric + "");

		// Applies only when neither bound is set and the insight is not an audience one.
		// ToDateTime takes the current time. addDays then shifts the same object back, and
		// Fromdatetime takes the shifted time, so the range covers the last 30 days.
		if (!audienceMetric &&
				StringUtils.isEmpty(requestParams.get("ToDateTime")) &&
				StringUtils.isEmpty(requestParams.get("Fromdatetime"))) {
			DateTimeValue toDateTime = DateTimeValue.now();

			requestParams.set("ToDateTime", "" + toDateTime.getTime());
			toDateTime.addDays(-30);
			requestParams.set("Fromdatetime", "" + toDateTime.getTime());
		}

		// Several insightname filter values are joined into one lowercased, comma-separated list.
		// For example, PAGE_FANS and PAGE_VIEWS become "page_fans,page_views". This replaces the
		// single name set above.
		List names = filterTranslator.filterValues.get("insightname");
		if (names != null) {
			StringBuilder insightNames = new StringBuilder();

			for (Iterator it = names.iterator(); it.hasNext();) {
				insightNames.append((insightNames.length() > 0 ? "," : "") + ((String)it.next()).toLowerCase());
			}

			requestParams.set("InsightName", insightNames.toString());
		}

		requestParams.set("isMarketingAPI", "true");

		// The handler is set before executeSelected runs.
		requestHandler = new InsightsRequestHandler();
		executeSelected(this);
		fetchPages(filters, filterTranslator, false);
	}

	@Override
	protected void execute(boolean taskExecuted) throws AdsConfigException {
		// Writes the collected results. fetchPages below does the same and ignores its arguments.
		writeRows();
	}

	@Override
	protected void fetchPages(Hashtable<String, String> filters, FacebookFilterTranslator filterTranslator, boolean taskExecuted) throws AdsConfigException
	{
		writeRows();
	}

	/**
	 * Period comes from the job param, or from the WHERE clause when that param is empty. Each
	 * filter key is then split at its brackets: "endtime[<]" gives column "endtime" and operator
	 * "<". Equality filters also go into extraParams, which writeRows copies into every row.
	 */
	private void applyParams(ApiRequest request, FieldList requestParams, Hashtable<String, String> filters, JobContext context) throws AdsConfigException {
		String period = context.getParam("period");

		if (StringUtils.isEmpty(period)) {
			period = ParamUtil.findValue(query.getStatement().getWhere(), "period");
		}
		this.requestParams.set("Period", period);
		this.requestParams.set("Target", target);

		Enumeration it = filters.keys();
		while (it.hasMoreElements()) {
			String key = (String) it.nextElement();
			String value = filters.get(key);
			String columnName = key.substring(0, key.indexOf('['));
			String operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));

			if (operator.equals("=")) {
				extraParams.put(columnName, value);

				if (columnName.equalsIgnoreCase("InsightName")) {
					value = value.toLowerCase();
				}

				requestParams.set(columnName, value);
			} else if(columnName.equalsIgnoreCase("ToDateTime")) {
				requestParams.set(columnName, value);
			} else if(columnName.equalsIgnoreCase("Fromdatetime")) {
				requestParams.set(columnName, value);
			} else if (columnName.equalsIgnoreCase("endtime") && (operator.equals("<"))) {
				DateTimeValue toTime = DateTimeValue.parse(value);
				toTime.addDays(1);
				requestParams.set("ToDateTime", toTime.format("yyyy-MM-dd'T'HH:mm:sszzz"));
			} else if (columnName.equalsIgnoreCase("endtime") && (operator.equals("<="))) {
				DateTimeValue toTime = DateTimeValue.parse(value);
				toTime.addDays(2);
				requestParams.set("ToDateTime", toTime.format("yyyy-MM-dd'T'HH:mm:sszzz"));
			} else if(columnName.equalsIgnoreCase("endtime") && (operator.equals(">") || operator.equals(">="))) {
				requestParams.set("Fromdatetime", value);
			}
		}
	}

	private void writeRows() throws AdsConfigException {

		Session session = ParamUtil.getSession(context);
		// The tracker lives in the session, so id resumes from the count stored by an earlier
		// call.
		InsightIdTracker idTracker = (InsightIdTracker) session.get("insightIdTracker");

		if (idTracker == null) {
			idTracker = new InsightIdTracker();
		}
		int id = idTracker.count;

		boolean getRidOfUnderscores = StringUtils.parseBoolean(context.getParam("removeunderscores"), false);

		for (int i = 0; i < this.results.size(); i++) {
			FieldList fields = this.results.get(i);

			// Every row receives all paging params and the target.
			String[] keys = pagingParams.keys();
			int n;
			for (n = 0; n < keys.length; n++) {
				context.setParam(keys[n], pagingParams.get(keys[n]));
			}

			if (!StringUtils.isEmpty(target)) {
				context.setParam("Target", target);
			}

			if (!StringUtils.isEmpty(fields.get("description"))) {
				context.setParam("Description", fields.get("description"));
			}

			// A known alias publishes the value under its column name. Otherwise the 13-character
			// "values_value_" prefix is cut off: "values_value_page_fans" gives "page_fans", or
			// "pagefans" when removeunderscores is true. A key that is only the prefix leaves an
			// empty name and is skipped.
			String[] valueKeys = fields.keysMatching("values_value_*");

			if (valueKeys.length > 0) {
				for (int m = 0; m < valueKeys.length; m++) {

					String key = valueKeys[m];
					if (columnAliases.containsKey(key)) {
						context.setParam(columnAliases.get(key), fields.get(key));
					} else {
						String name = key.substring(13);
						if (!StringUtils.isEmpty(name)) {
							if (getRidOfUnderscores) {
								name =  StringUtils.replace(name, "_", "");
							}
							context.setParam(name, fields.get(key));
						}
					}
				}

			}

			// Both comma-separated lists are split and paired by BreakdownPair, which supplies the
			// timeframe and breakdown value for the row.
			if (audienceMetric) {
				String keysOfValues = fields.get("total_value_breakdowns_dimension_keys");
				String valuesOfKeys = fields.get("total_value_breakdowns_results_dimension_values");

				if (!StringUtils.isEmpty(keysOfValues) && !StringUtils.isEmpty(valuesOfKeys)) {
					BreakdownPair pair = new BreakdownPair();
					pair.setValues(StringUtils.split(keysOfValues, ','), StringUtils.split(valuesOfKeys, ','));
					context.setParam("timeframe", pair.getTimeframe());
					context.setParam("InsightBreakdownValue", pair.getBreakdownValue());
				}
			}

			// Keeps only the first 10 characters, the yyyy-MM-dd date part, and reports that date
			// moved one day back.
			if (!StringUtils.isEmpty(fields.get("values_end_time"))) {
				DateTimeValue calendar = DateTimeValue.parse(fields.get("values_end_time").substring(0, 10), "yyyy-MM-dd");
				calendar.addDays(-1);
				context.setParam("EndTime", calendar.format("yyyy-MM-dd'T'HH:mm:sszzz"));
			}

			// Values are copied only when the field occurs exactly once, so absent or repeated
			// fields are skipped.
			if (fields.countOf("time") == 1) {
				context.setParam("Time", fields.get("time"));
			}

			// values_value takes precedence, and the breakdown result value is the fallback.
			if (fields.countOf("values_value") == 1) {
				context.setParam("Value", fields.get("values_value"));
			} else if (fields.countOf("total_value_breakdowns_results_value") == 1) {
				context.setParam("Value", fields.get("total_value_breakdowns_results_value"));
			}

			if (fields.countOf("name") == 1) {
				context.setParam("insightname", fields.get("name").toUpperCase());
			}

			Enumeration it = extraParams.keys();
			while (it.hasMoreElements()) {
				String key = (String) it.nextElement();
				context.setParam(key, extraParams.get(key));
			}

			// Pre-increment: after a stored count of 0, the first row is numbered 1.
			context.setParam("RowNumber", "" + ++id);

			String next = fields.get("Nextpage");

			// Only next-page markers starting with "TargetList=" are exposed as rows@next.
			if (!StringUtils.isEmpty(next) && next.startsWith("TargetList=")) {
				context.setParam("rows@next", next);
			}

			context.writeRow();

			// A maxRows of 0 or less means no limit. Because id carries on across calls, the limit
			// counts rows written during the whole session.
			if (id >= maxRows && maxRows > 0) {
				break;
			}
		}

		// The last number used is stored back so the next call continues from it.
		idTracker.count = id;
		session.set("insightIdTracker", idTracker);
	}

	@Override
	public void addRow(FieldList fields) throws AdsConfigException {
		// Only buffers the record. writeRows emits it later.
		this.results.add(fields);
	}
}
