/*
 * Turns one insight metric into a table schema written in an XML script format. execute runs the
 * steps in a fixed order: initialize, page-token handling, validation, then buildSchemaXml, then
 * writeSchema. buildSchemaXml resolves the InsightName to an InsightMetric through
 * getInsightMetric and gets its period list from getPeriods. It then sends one sample insights
 * request and infers the extra columns from the field names and values that come back. writeSchema
 * sends the finished text either to a stream found in the context or to an .rsd file under the
 * connection's Location. The inherited connection and requestParams fields carry state between
 * these steps, and buildSchemaXml adds the request values to requestParams before the request is
 * executed.
 */
package BrateVia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Vector;

/**
 * Generates an insight schema (.rsd) for a Facebook API connection.
 */
public class InsightSchemaGenerator extends BaseGraphApiSource implements Executable
{
	/** 
	 * The Facebook Insight metrics for which a schema can be generated.
	 */
	public enum InsightMetric
	{
		/**
		 * A constant is usable only if getInsightMetric has a branch that returns it. It also
		 * needs a case in getPeriods, because a constant with no case there gets an empty period
		 * string.
		 */
		PAGE_ENGAGED_USERS,
		PAGE_FANS_GENDER_AGE,
		PAGE_FANS_ONLINE,
		PAGE_FANS_ONLINE_PER_DAY,
		PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE,
		PAGE_IMPRESSIONS_BY_CITY_UNIQUE,
		PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE,
		PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE,
		PAGE_IMPRESSIONS_BY_PAID_NON_PAID,
		PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,
		PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION,
		PAGE_IMPRESSIONS_ORGANIC,
		PAGE_IMPRESSIONS_ORGANIC_UNIQUE,
		PAGE_IMPRESSIONS_PAID_UNIQUE,
		PAGE_IMPRESSIONS_UNIQUE,
		PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION,
		PAGE_IMPRESSIONS_VIRAL_UNIQUE,
		PAGE_NEGATIVE_FEEDBACK,
		PAGE_NEGATIVE_FEEDBACK_UNIQUE,
		PAGE_PLACES_CHECKIN_MOBILE,
		PAGE_PLACES_CHECKIN_MOBILE_UNIQUE,
		PAGE_PLACES_CHECKIN_TOTAL,
		PAGE_PLACES_CHECKIN_TOTAL_UNIQUE,
		PAGE_PLACES_CHECKINS_BY_AGE_GENDER,
		PAGE_PLACES_CHECKINS_BY_COUNTRY,
		PAGE_PLACES_CHECKINS_BY_LOCALE,
		PAGE_POSTS_IMPRESSIONS,
		PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID,
		PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,
		PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION,
		PAGE_POSTS_IMPRESSIONS_ORGANIC,
		PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE,
		PAGE_POSTS_IMPRESSIONS_PAID,
		PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE,
		PAGE_POSTS_IMPRESSIONS_UNIQUE,
		PAGE_POSTS_IMPRESSIONS_VIRAL,
		PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE,
		PAGE_STORIES,
		PAGE_STORIES_BY_STORY_TYPE,
		PAGE_STORYTELLERS,
		PAGE_STORYTELLERS_BY_AGE_GENDER,
		PAGE_STORYTELLERS_BY_CITY,
		PAGE_STORYTELLERS_BY_COUNTRY,
		PAGE_STORYTELLERS_BY_LOCALE,
		PAGE_STORYTELLERS_BY_STORY_TYPE,
		PAGE_TAB_VIEWS_LOGIN_TOP,
		PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE,
		PAGE_TAB_VIEWS_LOGOUT_TOP,
		PAGE_VIDEO_COMPLETE_VIEWS_30S,
		PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED,
		PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY,
		PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC,
		PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID,
		PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS,
		PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE,
		PAGE_VIDEO_REPEAT_VIEWS,
		PAGE_VIDEO_VIEW_TIME,
		PAGE_VIDEO_VIEWS,
		PAGE_VIDEO_VIEWS_AUTOPLAYED,
		PAGE_VIDEO_VIEWS_CLICK_TO_PLAY,
		PAGE_VIDEO_VIEWS_ORGANIC,
		PAGE_VIDEO_VIEWS_PAID,
		PAGE_VIDEO_VIEWS_UNIQUE,
		PAGE_VIEWS,
		PAGE_VIEWS_EXTERNAL_REFERRALS,
		PAGE_VIEWS_LOGIN,
		PAGE_VIEWS_LOGIN_UNIQUE,
		PAGE_VIEWS_LOGOUT,
		PAGE_VIEWS_UNIQUE,
		POST_CONSUMPTIONS,
		POST_CONSUMPTIONS_BY_TYPE,
		POST_CONSUMPTIONS_BY_TYPE_UNIQUE,
		POST_CONSUMPTIONS_UNIQUE,
		POST_ENGAGED_USERS,
		POST_IMPRESSIONS_BY_PAID_NON_PAID,
		POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,
		POST_IMPRESSIONS_FAN_PAID,
		POST_IMPRESSIONS_FAN_PAID_UNIQUE,
		POST_IMPRESSIONS_FAN_UNIQUE,
		POST_IMPRESSIONS_ORGANIC,
		POST_IMPRESSIONS_ORGANIC_UNIQUE,
		POST_IMPRESSIONS_PAID_UNIQUE,
		POST_IMPRESSIONS_UNIQUE,
		POST_IMPRESSIONS_VIRAL_UNIQUE,
		POST_NEGATIVE_FEEDBACK,
		POST_NEGATIVE_FEEDBACK_UNIQUE,
		POST_STORIES,
		POST_STORIES_BY_ACTION_TYPE,
		POST_STORYTELLERS,
		POST_STORYTELLERS_BY_ACTION_TYPE,		
		POST_VIDEO_AVG_TIME_WATCHED,
		POST_VIDEO_COMPLETE_VIEWS_ORGANIC,
		POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE,
		POST_VIDEO_COMPLETE_VIEWS_PAID,
		POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE,
		POST_VIDEO_RETENTION_GRAPH,
		POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED,
		POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY,
		POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER,
		POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID,
		POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE,
		POST_VIDEO_VIEW_TIME_BY_REGION_ID,
		POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE,
		POST_VIDEO_VIEWS_ORGANIC,
		POST_VIDEO_VIEWS_ORGANIC_UNIQUE,
		POST_VIDEO_VIEWS_PAID,
		POST_VIDEO_VIEWS_PAID_UNIQUE,
		POST_ACTIVITY_BY_ACTION_TYPE,
		POST_ACTIVITY_BY_ACTION_TYPE_UNIQUE,
		/**
		 * PAGE_ACTIONS_POST_REACTIONS_TOTAL is mapped to "day" alone in getPeriods. The
		 * per-reaction constants after it are mapped to "day,week,days_28".
		 */
		PAGE_ACTIONS_POST_REACTIONS_TOTAL,
		PAGE_ACTIONS_POST_REACTIONS_ANGER_TOTAL,
		PAGE_ACTIONS_POST_REACTIONS_HAHA_TOTAL,
		PAGE_ACTIONS_POST_REACTIONS_LIKE_TOTAL,
		PAGE_ACTIONS_POST_REACTIONS_LOVE_TOTAL,
		PAGE_ACTIONS_POST_REACTIONS_SORRY_TOTAL,
		PAGE_ACTIONS_POST_REACTIONS_WOW_TOTAL,
		POST_REACTIONS_BY_TYPE_TOTAL,
		POST_REACTIONS_LIKE_TOTAL,
		POST_REACTIONS_LOVE_TOTAL,
		POST_REACTIONS_WOW_TOTAL,
		POST_REACTIONS_HAHA_TOTAL,
		POST_REACTIONS_SORRY_TOTAL,
		POST_REACTIONS_ANGER_TOTAL,
		/**
		 * These three fall into different getPeriods groups: PAGE_FOLLOWS gets "day",
		 * PAGE_MEDIA_VIEW gets "day,week,days_28" and POST_MEDIA_VIEW gets "lifetime".
		 */
		PAGE_FOLLOWS,
		PAGE_MEDIA_VIEW,
		POST_MEDIA_VIEW
	}
	
	
	/**
	 * Always returns the empty string, so this class names no attributes here.
	 */
	@Override
	public String configureSensitiveAttributes()
	{
		return "";
	}	

	
	/**
	 * initialize is called first because every later step reads or changes the connection and
	 * requestParams fields.
	 */
	@Override
	public void execute(JobContext context)throws AdsConfigException
	{
		initialize(context);

		// Labels the connection with the schema-creation operation before any request is made.
		// writeSchema relabels it as "diskio" only when the schema goes to a file.
		connection.setConnection("createschema", "CreateInsightSchema");

		// Page authentication happens only when the connection asks for it. storePageToken runs in
		// both cases.
		if (GraphApiParams.isAuthenticateAsPage(connection))
		{
			GraphApiParams.authenticatePage(context, connection, requestParams);
		}
		GraphApiParams.storePageToken(context, connection, requestParams);

		// Validation runs after the token calls, so the access-token check sees the connection as
		// those calls left it.
		validateConnection(connection);

		// The schema is built completely in memory and written in a single step, so a failure
		// while building leaves no partial output.
		String schema = buildSchemaXml(context);

		writeSchema(schema, context);
	}

	/**
	 * Validates all the connection string values to ensure they are set appropriately.
	 * @param props The ApiRequest representing the connection string properties.
	 * @throws AdsConfigException If one or more of the connection string properties are not set correctly.
	 */
	private void validateConnection(ApiRequest props)throws AdsConfigException
	{
		// One builder serves both checks, and each check throws as soon as it fails. At most one
		// error is raised, and the token check is tried first.
		ErrorDetail.Builder builder = new ErrorDetail.Builder();
		// An access token that is null or empty stops the job with an OAUTH-category error, before
		// any insight request is sent.
		if (StringUtils.isNullOrEmpty(GraphApiParams.getOAuthAccessToken(props)))
		{
			builder.setCategory(ErrorCategory.OAUTH);
			builder.setErrorCode(196611);
			builder.setResourceBundle("The OAuth Access Token must be specified to perform this operation.");
			ErrorDetail detail = builder.build();
			throw ExceptionFactory.create(detail);
		}
		// Location is required here even if the context later supplies an output stream, so
		// writeSchema's stream path is reached only with a Location set.
		if (StringUtils.isNullOrEmpty(props.get("Location")))
		{
			builder.setCategory(ErrorCategory.DATA_SOURCE);
			builder.setErrorCode(0);
			builder.setResourceBundle("You must specify the Location connection string property to indicate where the schema file will be saved.");
			ErrorDetail detail = builder.build();
			throw ExceptionFactory.create(detail);
		}
	}


	/**
	 * Builds the schema XML string. This requests all insights for Facebook in order to discover all possible columns the
	 * insight data could have (i.e. the by age bucket, country, etc. that the API provides based on the specific target).
	 * This schema does not, however, do any sort of aggregation or transformation of the data, that is left up to the 
	 * consumer of the table.
	 * @param context The task context.
	 * @return The complete schema XML string.
	 * @throws AdsConfigException
	 */
	private String buildSchemaXml(JobContext context) throws AdsConfigException
	{
		// The name is lowercased for the request and uppercased for the table name and the enum
		// lookup. Any casing of the InsightName property therefore resolves to the same metric.
		String insightName = context.getProperty("InsightName").toLowerCase();
		String target = context.getProperty("Target");
		String description = context.getProperty("Description");
		String endDate = context.getProperty("ToDateTime");
		String startDate = context.getProperty("FromDateTime");
		requestParams.set("InsightName", insightName);
		String tableName = insightName.toUpperCase();
		// An unknown name fails with a DATA_SOURCE error before any request is issued. Because of
		// this check, getPeriods is never called with null.
		InsightMetric inMetric = getInsightMetric(tableName);
		if (inMetric == null)
			throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 0, "The InsightName " + insightName + " is not a supported insight metric."));
		// For a metric with "day,week,days_28", periodArray is [day, week, days_28]. The discovery
		// request uses its last entry, days_28, and the Period input written later defaults to its
		// first entry, day. For "lifetime", both positions are lifetime.
		String periods = getPeriods(inMetric);
		String[] periodArray = StringUtils.split(periods, ",");
		requestParams.set("Period", periodArray[periodArray.length - 1]);
		requestParams.set("Target", target);
		requestParams.set("Fromdatetime", startDate);
		requestParams.set("ToDateTime", endDate);
		requestParams.set("isMarketingAPI", "true");
		// The discovery request takes every parameter set above. The context must also be a
		// RequestExecutor, otherwise the cast fails.
		FieldList[] insightResults = ((RequestExecutor)context).executeRequest(new InsightsRequestHandler(), requestParams);

		// columnList keeps the discovered columns in the order they were first found. metricNames
		// holds the raw field names already turned into columns, plus "Value" in the scalar case,
		// and is used to skip duplicates.
		Vector<InsightColumn> columnList = new Vector<InsightColumn>();   
		Vector<String> metricNames = new Vector<String>();
		for(int i = 0; i < insightResults.length; i++)
		{
			FieldList fl = insightResults[i];
			// A row's description is used only while description is still empty, so a Description
			// property that is given always takes precedence over the returned text.
			if (StringUtils.isNullOrEmpty(description))
				description = fl.getValue("description");
			description = StringUtils.sanitize(description);
			String[] fieldNames = {};
			String prefix;
			// Fields named value_* are tried first and values_value_* only when there are none.
			// For example, "value_US" becomes column "US" and "values_value_male" becomes "male".
			fieldNames = fl.getFieldNames("value_*");
			prefix = "value_";
			if (fieldNames.length == 0)
			{
				fieldNames = fl.getFieldNames("values_value_*");
				prefix = "values_value_";
			}
			if (fieldNames.length > 0)
			{
				for(int j = 0; j < fieldNames.length; j++)
				{
					// Columns are deduplicated across all result rows by raw field name. A
					// breakdown key that appears in several rows therefore produces only one
					// column, typed by the first row that carried it.
					if (metricNames.contains(fieldNames[j]))
						continue;
					InsightColumn column = new InsightColumn();
					column.type = "string";
					// A field named exactly like the prefix gives an empty name. It is skipped and
					// not recorded in metricNames, so a later row cannot add it either.
					column.name = fieldNames[j].substring(prefix.length());
					if (!StringUtils.isNullOrEmpty(column.name))
					{
						// Only the three by-country metrics have their column names uppercased, so
						// a returned key such as "us" becomes column "US".
						if(inMetric == InsightMetric.PAGE_STORYTELLERS_BY_COUNTRY || inMetric == InsightMetric.PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE || inMetric == InsightMetric.PAGE_PLACES_CHECKINS_BY_COUNTRY)
							column.name = column.name.toUpperCase();
						column.description = "Insight column for " + column.name + ".";
						String fieldValue = fl.getValue(fieldNames[j]);
						// The type is inferred from the sample value. It becomes integer if
						// StringUtils.parseInt accepts it, otherwise double if Double.parseDouble
						// accepts it, otherwise it stays string. For example, "42" gives integer,
						// "3.5" gives double and "n/a" gives string.
						try
						{
							StringUtils.parseInt(fieldValue);
							column.type = "integer";
						}
						catch(Exception e) {}

						// The double attempt is made only when the integer parse failed, so a
						// whole number is never widened to double.
						if (!column.type.equals("integer"))
						{
							try
							{
								Double.parseDouble(fieldValue);
								column.type = "double";
							}
							catch(Exception e) {}
						}
						columnList.add(column);
						metricNames.add(fieldNames[j]);
					}
				}
			}
			else
			{
				// This branch handles rows with a single scalar "value" field and no breakdown
				// fields. It makes one "Value" column, and only while no column exists yet.
				if (fl.getCount("value") == 1)
				{
					if (!StringUtils.isNullOrEmpty(fl.getValue("value")) && metricNames.size() == 0)
					{
						InsightColumn column = new InsightColumn();
						column.name = "Value";
						column.description = "Insight column for the return value.";
						String value = fl.getValue("value");
						// A numeric value that parseInt rejects becomes double. A non-numeric
						// value keeps the "string" type set by the InsightColumn constructor.
						if (StringUtils.isNumeric(value))
						{
							try
							{
								StringUtils.parseInt(value);
								column.type = "integer";
							}
							catch (Exception e)
							{
								column.type = "double";
							}
						}

						columnList.add(column);
						metricNames.add(column.name);
						// This break leaves the loop over result rows, so once the Value column is
						// made no further rows are examined, including for description.
						break;
					}
				}
			}
		}
		
		// The text is assembled in a fixed order: the info block with fixed and discovered
		// attributes, the inputs, and then a GET script nested inside the outer script element.
		StringBuilder out = new StringBuilder();
		out.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n\r\n");
		// The title is the uppercased table name. A period is always appended to the description,
		// so a description that already ends with "." will end with "..".
		out.append("  <api:info title=\"").append(tableName).append("\" other:version=\"").append("20").append("\" description=\"").append(description).append(".\">\r\n\r\n");
		// Each dimension array is read as column size, precision and scale, in that order, as the
		// attribute text below shows. RowNumber uses integer dimensions and EndTime uses timestamp
		// dimensions.
		int[] stringSize = Utilities.getColumnDimensions(connection, Types.INTEGER, null, null, null, false);
		int[] datetimeSize = Utilities.getColumnDimensions(connection, Types.TIMESTAMP, null, null, null, false);
		String rowNumberAttributes = ParamUtil.formatColumnAttributes(Types.INTEGER, stringSize[0], stringSize[1], stringSize[2]);
		String endTimeAttributes = ParamUtil.formatColumnAttributes(Types.TIMESTAMP, datetimeSize[0], datetimeSize[1], datetimeSize[2]);

		// RowNumber (the key) and EndTime (required) always come before the discovered columns,
		// even when discovery found none.
		out.append("    <attr name=\"RowNumber\"     xs:type=\"int\"    readonly=\"true\"").append(rowNumberAttributes).append(" key=\"true\"      description=\"The row number of the result.\"/>\r\n");
		out.append("    <attr name=\"EndTime\" xs:type=\"datetime\"").append(endTimeAttributes).append(" readonly=\"true\" required=\"true\" description=\"The most recent date this insight data is relevant for.\"/>\r\n");
		int j;
		// Each discovered column asks for its own dimensions by mapping its type string to a SQL
		// type. The stringSize array is reused for this.
		for(j = 0; j < columnList.size(); j++)
		{
			InsightColumn column = columnList.elementAt(j);
			stringSize = Utilities.getColumnDimensions(connection, Utilities.toSqlType(column.type), null, null, null, false);
			out.append("    <attr name=\"").append(column.name).append("\" xs:type=\"").append(column.type).append("\" columnsize=\"").append(stringSize[0]).
			append("\" precision=\"").append(stringSize[1]).append("\" scale=\"").append(stringSize[2]).append("\" readonly=\"true\" required=\"false\" description=\"").append(column.description).append("\"/>\r\n");
		}  

		// The Target default is the same Target used for the discovery request. Period lists every
		// allowed period and defaults to the first entry of periodArray.
		out.append("\r\n    <input name=\"Target\" description=\"The target of the insight. This must always be specified.\" default=\"").append(target).append("\"/>\r\n");
		out.append("    <input name=\"Period\" description=\"The period for the insight. This must always be specified.\" default=\"").append(periodArray[0]).append("\" values=\"").append(periods).append("\"/>\r\n");
		out.append("    <input name=\"FromDateTime\" description=\"The earliest time for insight data to have been collected.\"/>\r\n");
		out.append("    <input name=\"ToDateTime\" description=\"The latest time for insight data to have been collected.\"/>\r\n");
		out.append("  </api:info>\r\n\r\n\r\n");
		// The generated GET script sets insightname to the lowercased table name and fails with
		// code 500 when Target is missing. It fills FromDateTime with today minus 30 days and
		// ToDateTime with today when they are absent, then calls the retrieval operation.
		out.append("<api:script method='GET'>\r\n");
		out.append("  <api:set attr=\"insightname\" value=\"").append(tableName.toLowerCase()).append("\"/>\r\n");
		out.append("  <api:notexists attr=\"Target\">\r\n");
		out.append("    <api:throw code=\"").append(500).append("\" desc=\"A target must be specified to retrieve insights!\"/>\r\n");
		out.append("  </api:notexists>\r\n");
		out.append("  <api:set attr=\"today\" value=\"[ nothing | def() | todate ]\"/>\r\n");			
		out.append("  <api:notexists attr=\"FromDateTime\">\r\n");
		out.append("    <api:set attr=\"_input.FromDateTime\" value=\"[today | dateadd(Day, -30)]\"/>\r\n");
		out.append("  </api:notexists>\r\n");
		out.append("  <api:notexists attr=\"ToDateTime\">\r\n");
		out.append("    <api:set attr=\"_input.ToDateTime\" value=\"[today]\"/>\r\n");
		out.append("  </api:notexists>\r\n");
		out.append("  <api:call op=\"facebookadoRetrieveInsights\">\r\n");
		out.append("    <api:push/>\r\n");
		out.append("  </api:call>\r\n");
		// The inner script element is closed first, then the outer one opened at the start of the
		// text.
		out.append("\n</api:script>\r\n\r\n\r\n");

		out.append("</api:script>");
		return out.toString();
	}




	/**
	 * Writes the schema information for the Facebook table.
	 * @param schema The schema XML string.
	 * @param context The task context.
	 * @throws AdsConfigException If one or more fields are invalid.
	 */
	private void writeSchema(String schema, JobContext context) throws AdsConfigException
	{
		// The output name comes from the uppercased InsightName. A Location of "/data/schemas" on
		// a "/"-separated system gives "/data/schemas/PAGE_VIEWS.rsd" for page_views.
		String schemaName = context.getProperty("InsightName").toUpperCase();
		String destinationFolder = connection.getLocation();
		// A stream stored in the context under "stream:FileStream" takes priority over Location.
		// When a stream is present, no file is written.
		OutputStream pipeOutputStream = (OutputStream)context.getObject("stream:FileStream");

		// The connection is relabelled for disk output only when a file will actually be written.
		if (pipeOutputStream == null && !StringUtils.isNullOrEmpty(destinationFolder))
			connection.setConnection("diskio", "CreateInsightSchema");

		// With neither a stream nor a Location there is nowhere to write, so the job fails with a
		// DATA_SOURCE error.
		if (StringUtils.isNullOrEmpty(destinationFolder) && pipeOutputStream == null)
		{
			throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 327683, "You must specify the Location connection string property to indicate where the schema file will be saved."));
		}
		// A trailing separator is added only when missing, so both "/data/schemas" and
		// "/data/schemas/" give the same path.
		if (!destinationFolder.endsWith(File.separator))
			destinationFolder += File.separator;
		String schemaFile = destinationFolder + schemaName + ".rsd";
		if (pipeOutputStream != null)
		{
			try
			{
				// The schema is written to the stream but the stream is not closed here, so the
				// party that stored it keeps ownership. schemaFile is cleared, so the final
				// message names no path and no "schemafile" output is set.
				byte[] buffer = StringUtils.getBytes(schema);
				pipeOutputStream.write(buffer);
				schemaFile = "";
			}
			catch (IOException e)
			{
				// Write failures are rethrown as DATA_SOURCE errors with the IOException wrapped
				// inside.
				throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
			}
		}
		else
		{
			// Only the file path sets the "schemafile" output, and it holds the full path built
			// above.
			ReportFileWriter.write(context, schema, schemaFile, 2, false);
			context.setOutput("schemafile", schemaFile);
		}
		// "result" is set to success on both the stream and file paths, after the write has
		// finished without an exception.
		context.setOutput("result", "success");
		context.addMessage("Schema: " + schemaName + ".rsd", "The schema " + schemaFile + " was created.");

		return;
	}


	/**
	 * Holds one discovered column. The shown code only assigns the types "string", "integer" and
	 * "double", and the type starts as "string" so a value that fails both number parses keeps it.
	 */
	class InsightColumn
	{
		public String name;
		public String type;
		public String description;

		public InsightColumn()
		{
			type = "string";
		}
	}

	/**
	 * Gets the InsightMetric whose name matches the given string, ignoring case. Returns null when no metric matches.
	 */
	public static InsightMetric getInsightMetric(String tableName)
	{
		// Uppercases the input and compares it exactly against each listed name. Surrounding
		// spaces or a name with no branch below give null, which buildSchemaXml turns into an
		// error.
		InsightMetric inMetric = null;
		String metricName = tableName.toUpperCase();

		if (metricName.equals("PAGE_ENGAGED_USERS"))
			inMetric = InsightMetric.PAGE_ENGAGED_USERS;
		else if (metricName.equals("PAGE_FANS_GENDER_AGE"))
			inMetric = InsightMetric.PAGE_FANS_GENDER_AGE;
		else if (metricName.equals("PAGE_FANS_ONLINE"))
			inMetric = InsightMetric.PAGE_FANS_ONLINE;
		else if (metricName.equals("PAGE_FANS_ONLINE_PER_DAY"))
			inMetric = InsightMetric.PAGE_FANS_ONLINE_PER_DAY;
		else if (metricName.equals("PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE;
		else if (metricName.equals("PAGE_IMPRESSIONS_BY_CITY_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_BY_CITY_UNIQUE;
		else if (metricName.equals("PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE;
		else if (metricName.equals("PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE;
		else if (metricName.equals("PAGE_IMPRESSIONS_BY_PAID_NON_PAID"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_BY_PAID_NON_PAID;
		else if (metricName.equals("PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;
		else if (metricName.equals("PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION;
		else if (metricName.equals("PAGE_IMPRESSIONS_ORGANIC"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_ORGANIC;
		else if (metricName.equals("PAGE_IMPRESSIONS_ORGANIC_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_ORGANIC_UNIQUE;
		else if (metricName.equals("PAGE_IMPRESSIONS_PAID_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_PAID_UNIQUE;
		else if (metricName.equals("PAGE_IMPRESSIONS_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_UNIQUE;
		else if (metricName.equals("PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION;
		else if (metricName.equals("PAGE_IMPRESSIONS_VIRAL_UNIQUE"))
			inMetric = InsightMetric.PAGE_IMPRESSIONS_VIRAL_UNIQUE;
		else if (metricName.equals("PAGE_NEGATIVE_FEEDBACK"))
			inMetric = InsightMetric.PAGE_NEGATIVE_FEEDBACK;
		else if (metricName.equals("PAGE_NEGATIVE_FEEDBACK_UNIQUE"))
			inMetric = InsightMetric.PAGE_NEGATIVE_FEEDBACK_UNIQUE;
		else if (metricName.equals("PAGE_PLACES_CHECKIN_MOBILE"))
			inMetric = InsightMetric.PAGE_PLACES_CHECKIN_MOBILE;
		else if (metricName.equals("PAGE_PLACES_CHECKIN_MOBILE_UNIQUE"))
			inMetric = InsightMetric.PAGE_PLACES_CHECKIN_MOBILE_UNIQUE;
		else if (metricName.equals("PAGE_PLACES_CHECKIN_TOTAL"))
			inMetric = InsightMetric.PAGE_PLACES_CHECKIN_TOTAL;
		else if (metricName.equals("PAGE_PLACES_CHECKIN_TOTAL_UNIQUE"))
			inMetric = InsightMetric.PAGE_PLACES_CHECKIN_TOTAL_UNIQUE;
		else if (metricName.equals("PAGE_PLACES_CHECKINS_BY_AGE_GENDER"))
			inMetric = InsightMetric.PAGE_PLACES_CHECKINS_BY_AGE_GENDER;
		else if (metricName.equals("PAGE_PLACES_CHECKINS_BY_COUNTRY"))
			inMetric = InsightMetric.PAGE_PLACES_CHECKINS_BY_COUNTRY;
		else if (metricName.equals("PAGE_PLACES_CHECKINS_BY_LOCALE"))
			inMetric = InsightMetric.PAGE_PLACES_CHECKINS_BY_LOCALE;
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS;
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID;	
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;	
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION;	
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_ORGANIC"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_ORGANIC;
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE;
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_PAID"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_PAID;
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE;
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_UNIQUE"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_UNIQUE;
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_VIRAL"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_VIRAL;
		else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE"))
			inMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE;	
		else if (metricName.equals("PAGE_STORIES"))
			inMetric = InsightMetric.PAGE_STORIES;
		else if (metricName.equals("PAGE_STORIES_BY_STORY_TYPE"))
			inMetric = InsightMetric.PAGE_STORIES_BY_STORY_TYPE;
		else if (metricName.equals("PAGE_STORYTELLERS"))
			inMetric = InsightMetric.PAGE_STORYTELLERS;
		else if (metricName.equals("PAGE_STORYTELLERS_BY_AGE_GENDER"))
			inMetric = InsightMetric.PAGE_STORYTELLERS_BY_AGE_GENDER;
		else if (metricName.equals("PAGE_STORYTELLERS_BY_CITY"))
			inMetric = InsightMetric.PAGE_STORYTELLERS_BY_CITY;
		else if (metricName.equals("PAGE_STORYTELLERS_BY_COUNTRY"))
			inMetric = InsightMetric.PAGE_STORYTELLERS_BY_COUNTRY;
		else if (metricName.equals("PAGE_STORYTELLERS_BY_LOCALE"))
			inMetric = InsightMetric.PAGE_STORYTELLERS_BY_LOCALE;
		else if (metricName.equals("PAGE_STORYTELLERS_BY_STORY_TYPE"))
			inMetric = InsightMetric.PAGE_STORYTELLERS_BY_STORY_TYPE;
		else if (metricName.equals("PAGE_TAB_VIEWS_LOGIN_TOP"))
			inMetric = InsightMetric.PAGE_TAB_VIEWS_LOGIN_TOP;
		else if (metricName.equals("PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE"))
			inMetric = InsightMetric.PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE;
		else if (metricName.equals("PAGE_TAB_VIEWS_LOGOUT_TOP"))
			inMetric = InsightMetric.PAGE_TAB_VIEWS_LOGOUT_TOP;	
		else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S"))
			inMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S;	
		else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED"))
			inMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED;	
		else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY"))
			inMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY;	
		else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC"))
			inMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC;	
		else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID"))
			inMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID;	
		else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS"))
			inMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS;	
		else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE"))
			inMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE;	
		else if (metricName.equals("PAGE_VIDEO_REPEAT_VIEWS"))
			inMetric = InsightMetric.PAGE_VIDEO_REPEAT_VIEWS;	
		else if (metricName.equals("PAGE_VIDEO_VIEW_TIME"))
			inMetric = InsightMetric.PAGE_VIDEO_VIEW_TIME;	
		else if (metricName.equals("PAGE_VIDEO_VIEWS"))
			inMetric = InsightMetric.PAGE_VIDEO_VIEWS;	
		else if (metricName.equals("PAGE_VIDEO_VIEWS_AUTOPLAYED"))
			inMetric = InsightMetric.PAGE_VIDEO_VIEWS_AUTOPLAYED;	
		else if (metricName.equals("PAGE_VIDEO_VIEWS_CLICK_TO_PLAY"))
			inMetric = InsightMetric.PAGE_VIDEO_VIEWS_CLICK_TO_PLAY;	
		else if (metricName.equals("PAGE_VIDEO_VIEWS_ORGANIC"))
			inMetric = InsightMetric.PAGE_VIDEO_VIEWS_ORGANIC;	
		else if (metricName.equals("PAGE_VIDEO_VIEWS_PAID"))
			inMetric = InsightMetric.PAGE_VIDEO_VIEWS_PAID;	
		else if (metricName.equals("PAGE_VIDEO_VIEWS_UNIQUE"))
			inMetric = InsightMetric.PAGE_VIDEO_VIEWS_UNIQUE;	
		else if (metricName.equals("PAGE_VIEWS"))
			inMetric = InsightMetric.PAGE_VIEWS;
		else if (metricName.equals("PAGE_VIEWS_EXTERNAL_REFERRALS"))
			inMetric = InsightMetric.PAGE_VIEWS_EXTERNAL_REFERRALS;
		else if (metricName.equals("PAGE_VIEWS_LOGIN"))
			inMetric = InsightMetric.PAGE_VIEWS_LOGIN;
		else if (metricName.equals("PAGE_VIEWS_LOGIN_UNIQUE"))
			inMetric = InsightMetric.PAGE_VIEWS_LOGIN_UNIQUE;
		else if (metricName.equals("PAGE_VIEWS_LOGOUT"))
			inMetric = InsightMetric.PAGE_VIEWS_LOGOUT;
		else if (metricName.equals("PAGE_VIEWS_UNIQUE"))
			inMetric = InsightMetric.PAGE_VIEWS_UNIQUE;	

		else if (metricName.equals("PAGE_ACTIONS_POST_REACTIONS_TOTAL"))
			inMetric = InsightMetric.PAGE_ACTIONS_POST_REACTIONS_TOTAL;
		else if (metricName.equals("PAGE_ACTIONS_POST_REACTIONS_ANGER_TOTAL"))
			inMetric = InsightMetric.PAGE_ACTIONS_POST_REACTIONS_ANGER_TOTAL;
		else if (metricName.equals("PAGE_ACTIONS_POST_REACTIONS_HAHA_TOTAL"))
			inMetric = InsightMetric.PAGE_ACTIONS_POST_REACTIONS_HAHA_TOTAL;
		else if (metricName.equals("PAGE_ACTIONS_POST_REACTIONS_LIKE_TOTAL"))
			inMetric = InsightMetric.PAGE_ACTIONS_POST_REACTIONS_LIKE_TOTAL;	
		else if (metricName.equals("PAGE_ACTIONS_POST_REACTIONS_LOVE_TOTAL"))
			inMetric = InsightMetric.PAGE_ACTIONS_POST_REACTIONS_LOVE_TOTAL;	
		else if (metricName.equals("PAGE_ACTIONS_POST_REACTIONS_SORRY_TOTAL"))
			inMetric = InsightMetric.PAGE_ACTIONS_POST_REACTIONS_SORRY_TOTAL;
		else if (metricName.equals("PAGE_ACTIONS_POST_REACTIONS_WOW_TOTAL"))
			inMetric = InsightMetric.PAGE_ACTIONS_POST_REACTIONS_WOW_TOTAL;

		else if (metricName.equals("PAGE_FOLLOWS"))
			inMetric = InsightMetric.PAGE_FOLLOWS;
		else if (metricName.equals("PAGE_MEDIA_VIEW"))
			inMetric = InsightMetric.PAGE_MEDIA_VIEW;
		else if (metricName.equals("POST_MEDIA_VIEW"))
			inMetric = InsightMetric.POST_MEDIA_VIEW;

		else if (metricName.equals("POST_CONSUMPTIONS"))
			inMetric = InsightMetric.POST_CONSUMPTIONS;
		else if (metricName.equals("POST_CONSUMPTIONS_BY_TYPE"))
			inMetric = InsightMetric.POST_CONSUMPTIONS_BY_TYPE;	
		else if (metricName.equals("POST_CONSUMPTIONS_BY_TYPE_UNIQUE"))
			inMetric = InsightMetric.POST_CONSUMPTIONS_BY_TYPE_UNIQUE;	
		else if (metricName.equals("POST_CONSUMPTIONS_UNIQUE"))
			inMetric = InsightMetric.POST_CONSUMPTIONS_UNIQUE;
		else if (metricName.equals("POST_ENGAGED_USERS"))
			inMetric = InsightMetric.POST_ENGAGED_USERS;
		else if (metricName.equals("POST_IMPRESSIONS_BY_PAID_NON_PAID"))
			inMetric = InsightMetric.POST_IMPRESSIONS_BY_PAID_NON_PAID;
		else if (metricName.equals("POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
			inMetric = InsightMetric.POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;	
		else if (metricName.equals("POST_IMPRESSIONS_FAN_PAID"))
			inMetric = InsightMetric.POST_IMPRESSIONS_FAN_PAID;
		else if (metricName.equals("POST_IMPRESSIONS_FAN_PAID_UNIQUE"))
			inMetric = InsightMetric.POST_IMPRESSIONS_FAN_PAID_UNIQUE;
		else if (metricName.equals("POST_IMPRESSIONS_FAN_UNIQUE"))
			inMetric = InsightMetric.POST_IMPRESSIONS_FAN_UNIQUE;	
		else if (metricName.equals("POST_IMPRESSIONS_ORGANIC"))
			inMetric = InsightMetric.POST_IMPRESSIONS_ORGANIC;
		else if (metricName.equals("POST_IMPRESSIONS_ORGANIC_UNIQUE"))
			inMetric = InsightMetric.POST_IMPRESSIONS_ORGANIC_UNIQUE;
		else if (metricName.equals("POST_IMPRESSIONS_PAID_UNIQUE"))
			inMetric = InsightMetric.POST_IMPRESSIONS_PAID_UNIQUE;	
		else if (metricName.equals("POST_IMPRESSIONS_UNIQUE"))
			inMetric = InsightMetric.POST_IMPRESSIONS_UNIQUE;
		else if (metricName.equals("POST_IMPRESSIONS_VIRAL_UNIQUE"))
			inMetric = InsightMetric.POST_IMPRESSIONS_VIRAL_UNIQUE;
		else if (metricName.equals("POST_NEGATIVE_FEEDBACK"))
			inMetric = InsightMetric.POST_NEGATIVE_FEEDBACK;
		else if (metricName.equals("POST_NEGATIVE_FEEDBACK_UNIQUE"))
			inMetric = InsightMetric.POST_NEGATIVE_FEEDBACK_UNIQUE;	
		else if (metricName.equals("POST_STORIES"))
			inMetric = InsightMetric.POST_STORIES;
		else if (metricName.equals("POST_STORIES_BY_ACTION_TYPE"))
			inMetric = InsightMetric.POST_STORIES_BY_ACTION_TYPE;
		else if (metricName.equals("POST_STORYTELLERS"))
			inMetric = InsightMetric.POST_STORYTELLERS;
		else if (metricName.equals("POST_STORYTELLERS_BY_ACTION_TYPE"))
			inMetric = InsightMetric.POST_STORYTELLERS_BY_ACTION_TYPE;
		else if (metricName.equals("POST_VIDEO_AVG_TIME_WATCHED"))
			inMetric = InsightMetric.POST_VIDEO_AVG_TIME_WATCHED;
		else if (metricName.equals("POST_VIDEO_COMPLETE_VIEWS_ORGANIC"))
			inMetric = InsightMetric.POST_VIDEO_COMPLETE_VIEWS_ORGANIC;	
		else if (metricName.equals("POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE"))
			inMetric = InsightMetric.POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE;	
		else if (metricName.equals("POST_VIDEO_COMPLETE_VIEWS_PAID"))
			inMetric = InsightMetric.POST_VIDEO_COMPLETE_VIEWS_PAID;
		else if (metricName.equals("POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE"))
			inMetric = InsightMetric.POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE;	
		else if (metricName.equals("POST_VIDEO_RETENTION_GRAPH"))
			inMetric = InsightMetric.POST_VIDEO_RETENTION_GRAPH;
		else if (metricName.equals("POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED"))
			inMetric = InsightMetric.POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED;	
		else if (metricName.equals("POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY"))
			inMetric = InsightMetric.POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY;	
		else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER"))
			inMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER;	
		else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID"))
			inMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID;	
		else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE"))
			inMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE;	
		else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_REGION_ID"))
			inMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_REGION_ID;	
		else if (metricName.equals("POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE"))
			inMetric = InsightMetric.POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE;
		else if (metricName.equals("POST_VIDEO_VIEWS_ORGANIC"))
			inMetric = InsightMetric.POST_VIDEO_VIEWS_ORGANIC;	
		else if (metricName.equals("POST_VIDEO_VIEWS_ORGANIC_UNIQUE"))
			inMetric = InsightMetric.POST_VIDEO_VIEWS_ORGANIC_UNIQUE;	
		else if (metricName.equals("POST_VIDEO_VIEWS_PAID"))
			inMetric = InsightMetric.POST_VIDEO_VIEWS_PAID;
		else if (metricName.equals("POST_VIDEO_VIEWS_PAID_UNIQUE"))
			inMetric = InsightMetric.POST_VIDEO_VIEWS_PAID_UNIQUE;	
		else if (metricName.equals("POST_ACTIVITY_BY_ACTION_TYPE"))
			inMetric = InsightMetric.POST_ACTIVITY_BY_ACTION_TYPE;	
		else if (metricName.equals("POST_ACTIVITY_BY_ACTION_TYPE_UNIQUE"))
			inMetric = InsightMetric.POST_ACTIVITY_BY_ACTION_TYPE_UNIQUE;

		else if (metricName.equals("POST_REACTIONS_BY_TYPE_TOTAL"))
			inMetric = InsightMetric.POST_REACTIONS_BY_TYPE_TOTAL;
		else if (metricName.equals("POST_REACTIONS_LIKE_TOTAL"))
			inMetric = InsightMetric.POST_REACTIONS_LIKE_TOTAL;
		else if (metricName.equals("POST_REACTIONS_LOVE_TOTAL"))
			inMetric = InsightMetric.POST_REACTIONS_LOVE_TOTAL;	
		else if (metricName.equals("POST_REACTIONS_WOW_TOTAL"))
			inMetric = InsightMetric.POST_REACTIONS_WOW_TOTAL;
		else if (metricName.equals("POST_REACTIONS_HAHA_TOTAL"))
			inMetric = InsightMetric.POST_REACTIONS_HAHA_TOTAL;	
		else if (metricName.equals("POST_REACTIONS_SORRY_TOTAL"))
			inMetric = InsightMetric.POST_REACTIONS_SORRY_TOTAL;
		else if (metricName.equals("POST_REACTIONS_ANGER_TOTAL"))
			inMetric = InsightMetric.POST_REACTIONS_ANGER_TOTAL;

		// Still null here when no branch matched.
		return inMetric;
	}

	/**
	 * Get the correct valid Periods parameter for the InsightMetric.
	 */
	public static String getPeriods(InsightMetric inMetric)
	{
		// Returns a comma-separated period list. buildSchemaXml uses its last entry for the
		// discovery request and its first as the Period default, so the order of entries matters.
		// Any metric without a case gets the empty string.
		String periods = "";

		switch(inMetric)
		{
			case PAGE_STORIES:
			case PAGE_STORYTELLERS:
			case PAGE_STORIES_BY_STORY_TYPE:
			case PAGE_STORYTELLERS_BY_STORY_TYPE:
			case PAGE_STORYTELLERS_BY_AGE_GENDER:
			case PAGE_STORYTELLERS_BY_CITY:
			case PAGE_STORYTELLERS_BY_COUNTRY:
			case PAGE_STORYTELLERS_BY_LOCALE:
			case PAGE_IMPRESSIONS_UNIQUE:
			case PAGE_IMPRESSIONS_PAID_UNIQUE:
			case PAGE_IMPRESSIONS_ORGANIC:
			case PAGE_IMPRESSIONS_ORGANIC_UNIQUE:
			case PAGE_IMPRESSIONS_VIRAL_UNIQUE:
			case PAGE_IMPRESSIONS_BY_CITY_UNIQUE:
			case PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE:
			case PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE:
			case PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE:
			case PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION:
			case PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION:
			case PAGE_IMPRESSIONS_BY_PAID_NON_PAID:
			case PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE:
			case PAGE_ENGAGED_USERS:
			case PAGE_PLACES_CHECKIN_TOTAL:
			case PAGE_PLACES_CHECKIN_TOTAL_UNIQUE:
			case PAGE_PLACES_CHECKIN_MOBILE:
			case PAGE_PLACES_CHECKIN_MOBILE_UNIQUE:
			case PAGE_NEGATIVE_FEEDBACK:
			case PAGE_NEGATIVE_FEEDBACK_UNIQUE:
			case PAGE_POSTS_IMPRESSIONS:
			case PAGE_POSTS_IMPRESSIONS_UNIQUE:
			case PAGE_POSTS_IMPRESSIONS_PAID:
			case PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE:
			case PAGE_POSTS_IMPRESSIONS_ORGANIC:
			case PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE:
			case PAGE_POSTS_IMPRESSIONS_VIRAL:
			case PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE:		
			case PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION:
			case PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID:
			case PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE:
			case PAGE_VIDEO_COMPLETE_VIEWS_30S:	
			case PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED:
			case PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY:
			case PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC:	
			case PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID:
			case PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS:	
			case PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE:
			case PAGE_VIDEO_REPEAT_VIEWS:
			case PAGE_VIDEO_VIEW_TIME:	
			case PAGE_VIDEO_VIEWS:
			case PAGE_VIDEO_VIEWS_AUTOPLAYED:
			case PAGE_VIDEO_VIEWS_CLICK_TO_PLAY:
			case PAGE_VIDEO_VIEWS_ORGANIC:	
			case PAGE_VIDEO_VIEWS_PAID:
			case PAGE_VIDEO_VIEWS_UNIQUE:
			case PAGE_ACTIONS_POST_REACTIONS_ANGER_TOTAL:
			case PAGE_ACTIONS_POST_REACTIONS_HAHA_TOTAL:
			case PAGE_ACTIONS_POST_REACTIONS_LIKE_TOTAL: 
			case PAGE_ACTIONS_POST_REACTIONS_LOVE_TOTAL:
			case PAGE_ACTIONS_POST_REACTIONS_SORRY_TOTAL:
			case PAGE_ACTIONS_POST_REACTIONS_WOW_TOTAL:
			case PAGE_MEDIA_VIEW:
				// Page metrics in this group allow three periods, so the schema defaults to day
				// while discovery queries days_28.
				periods = "day,week,days_28";
				break;
			case POST_STORIES:
			case POST_STORYTELLERS:
			case POST_STORIES_BY_ACTION_TYPE:
			case POST_STORYTELLERS_BY_ACTION_TYPE:
			case POST_IMPRESSIONS_UNIQUE:
			case POST_IMPRESSIONS_PAID_UNIQUE:
			case POST_IMPRESSIONS_FAN_UNIQUE:
			case POST_IMPRESSIONS_FAN_PAID:
			case POST_IMPRESSIONS_FAN_PAID_UNIQUE:
			case POST_IMPRESSIONS_ORGANIC:
			case POST_IMPRESSIONS_ORGANIC_UNIQUE:
			case POST_IMPRESSIONS_VIRAL_UNIQUE:
			case POST_IMPRESSIONS_BY_PAID_NON_PAID:		
			case POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE:
			case POST_CONSUMPTIONS:
			case POST_CONSUMPTIONS_UNIQUE:
			case POST_CONSUMPTIONS_BY_TYPE:
			case POST_CONSUMPTIONS_BY_TYPE_UNIQUE:	
			case POST_ENGAGED_USERS:
			case POST_NEGATIVE_FEEDBACK:
			case POST_NEGATIVE_FEEDBACK_UNIQUE:
			case POST_VIDEO_AVG_TIME_WATCHED:
			case POST_VIDEO_COMPLETE_VIEWS_ORGANIC:	
			case POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE:
			case POST_VIDEO_COMPLETE_VIEWS_PAID:	
			case POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE:
			case POST_VIDEO_RETENTION_GRAPH:
			case POST_VIDEO_VIEWS_ORGANIC:	
			case POST_VIDEO_VIEWS_ORGANIC_UNIQUE:	
			case POST_VIDEO_VIEWS_PAID:
			case POST_VIDEO_VIEWS_PAID_UNIQUE:
			case POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED:
			case POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY:
			case POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER: 
			case POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID: 	
			case POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE:
			case POST_VIDEO_VIEW_TIME_BY_REGION_ID:
			case POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE:
			case POST_ACTIVITY_BY_ACTION_TYPE:	
			case POST_ACTIVITY_BY_ACTION_TYPE_UNIQUE:
			case POST_REACTIONS_BY_TYPE_TOTAL:
			case POST_REACTIONS_LIKE_TOTAL:
			case POST_REACTIONS_LOVE_TOTAL:
			case POST_REACTIONS_WOW_TOTAL:
			case POST_REACTIONS_HAHA_TOTAL:
			case POST_REACTIONS_SORRY_TOTAL:
			case POST_REACTIONS_ANGER_TOTAL:
			case POST_MEDIA_VIEW:
				// Post-level metrics allow only lifetime, which is then used both as the default
				// and for discovery.
				periods = "lifetime";
				break;
			case PAGE_PLACES_CHECKINS_BY_AGE_GENDER:
			case PAGE_PLACES_CHECKINS_BY_LOCALE:
			case PAGE_PLACES_CHECKINS_BY_COUNTRY:
			case PAGE_FANS_ONLINE:
			case PAGE_FANS_ONLINE_PER_DAY:
			case PAGE_FANS_GENDER_AGE:
			case PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE:
			case PAGE_TAB_VIEWS_LOGIN_TOP:
			case PAGE_TAB_VIEWS_LOGOUT_TOP:
			case PAGE_VIEWS:	
			case PAGE_VIEWS_UNIQUE:
			case PAGE_VIEWS_LOGIN:
			case PAGE_VIEWS_LOGIN_UNIQUE:
			case PAGE_VIEWS_LOGOUT:
			case PAGE_VIEWS_EXTERNAL_REFERRALS:
			case PAGE_ACTIONS_POST_REACTIONS_TOTAL:
			case PAGE_FOLLOWS:
				// These page metrics allow only day, so the default and discovery period are both
				// day.
				periods = "day";
				break;
			default:
				break;
		}

		return periods;
	}
}
