/*
 * Serves as the shared base for data sources that read and write through the Graph API. initialize
 * pulls the connection, query and parameters out of a JobContext and builds requestParams, which
 * every later request reuses and mutates. executeRequest and executeWithThrottle clear results and
 * hand a handler plus attributes to the context as a RequestExecutor, and executeWithThrottle also
 * keeps a per-access-token utilization record in the connection's shared cache. fetchPages then
 * maps each result onto the column set from loadColumns and writes output rows with a paging
 * cookie, while buildUpdateParams turns INSERT/UPDATE expressions into FieldName/Fieldvalue pairs.
 * initialize must run first, and loadColumns before buildUpdateParams or fetchPages.
 */
package BrateVia;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class BaseGraphApiSource  {

	/**
	 * Names copied by copyPassThroughParams from the destination context's inputs; only non-empty
	 * inputs are copied.
	 */
	protected static final String paramNames[] = new String[] {
		"Target", "Period", "FromDateTime", "ToDateTime", "offset","Mailbox","Distance","TaggedUser","LocationUser"
	};
	
	/**
	 * Cleared before each request and read afterwards; index 0 is treated as the first page of the
	 * response.
	 */
	protected java.util.ArrayList<FieldList> results = new java.util.ArrayList<FieldList>();
	protected JobContext context = null;
	protected FieldList requestParams = null;
	protected ApiRequest connection = null;
	protected SqlQuery query;
	protected QueryParameters parameters;
	protected String urlSuffix = "/json";
	protected Hashtable<String,String> extraParams = new Hashtable<String,String>();
	protected FacebookFilterTranslator filterTranslator;
	protected ColumnSet columns;
	/**
	 * When set, every name it holds is written as an output on each row in fetchPages.
	 */
	protected FieldList pagingParams = null;
	protected Executable requestHandler = null;
	protected String target = "";
	protected String searchTerms = "";
	/**
	 * Zero means no limit; setRowLimit only raises it from the query's LIMIT when every filter was
	 * translated.
	 */
	protected int maxRows = 0;

	/**
	 * Defaults used when the connection sets no ThrottleMaxPercent or ThrottleSeconds;
	 * initializeWith overrides both.
	 */
	private double throttleMaxPercent = 95.0;
	private int maxRetries = 5;
	private int retryWaitTime = 0;
	private int throttleSeconds = 10;

	protected boolean insightsMode = false;

	/**
	 * Maps keys produced by StringUtils.normalizeKey to underscore-separated names; keys not
	 * listed are returned unchanged by normalizeFieldName.
	 */
	private static final Hashtable<String,String> fieldNameMappings = new Hashtable<String,String>();

	static  {
		fieldNameMappings.put("actioncanvascomponentname", "action_canvas_component_name");
		fieldNameMappings.put("actioncarouselcardid", "action_carousel_card_id");
		fieldNameMappings.put("actioncarouselcardname", "action_carousel_card_name");
		fieldNameMappings.put("actionconvertedproductid", "action_converted_product_id");
		fieldNameMappings.put("actiondestination", "action_destination");
		fieldNameMappings.put("actiondevice", "action_device");
		fieldNameMappings.put("actionreaction", "action_reaction");
		fieldNameMappings.put("actiontargetid", "action_target_id");
		fieldNameMappings.put("actiontype", "action_type");
		fieldNameMappings.put("actionvalues", "action_values");
		fieldNameMappings.put("actionvideosound", "action_video_sound");
		fieldNameMappings.put("actionvideotype", "action_video_type");
		fieldNameMappings.put("adclickactions", "ad_click_actions");
		fieldNameMappings.put("adimpressionactions", "ad_impression_actions");
		fieldNameMappings.put("catalogsegmentactions", "catalog_segment_actions");
		fieldNameMappings.put("catalogsegmentvalue", "catalog_segment_value");
		fieldNameMappings.put("catalogsegmentvaluemobilepurchaseroas", "catalog_segment_value_mobile_purchase_roas");
		fieldNameMappings.put("catalogsegmentvalueomnipurchaseroas", "catalog_segment_value_omni_purchase_roas");
		fieldNameMappings.put("catalogsegmentvaluewebsitepurchaseroas", "catalog_segment_value_website_purchase_roas");
		fieldNameMappings.put("conversionvalues", "conversion_values");
		fieldNameMappings.put("convertedproductquantity", "converted_product_quantity");
		fieldNameMappings.put("convertedproductvalue", "converted_product_value");
		fieldNameMappings.put("costper15_secvideoview", "cost_per_15_sec_video_view");
		fieldNameMappings.put("costper2seccontinuousvideoview", "cost_per_2_sec_continuous_video_view");
		fieldNameMappings.put("costperactiontype", "cost_per_action_type");
		fieldNameMappings.put("costperadclick", "cost_per_ad_click");
		fieldNameMappings.put("costperconversion", "cost_per_conversion");
		fieldNameMappings.put("costperonethousandadimpression", "cost_per_one_thousand_ad_impression");
		fieldNameMappings.put("costperoutboundclick", "cost_per_outbound_click");
		fieldNameMappings.put("costperthruplay", "cost_per_thruplay");
		fieldNameMappings.put("costperuniqueactiontype", "cost_per_unique_action_type");
		fieldNameMappings.put("costperuniqueconversion", "cost_per_unique_conversion");
		fieldNameMappings.put("costperuniqueoutboundclick", "cost_per_unique_outbound_click");
		fieldNameMappings.put("deviceplatform", "device_platform");
		fieldNameMappings.put("frequencyvalue", "frequency_value");
		fieldNameMappings.put("hstatsbyadvertisertz", "hourly_stats_aggregated_by_advertiser_time_zone");
		fieldNameMappings.put("hstatsbyaudiencetz", "hourly_stats_aggregated_by_audience_time_zone");
		fieldNameMappings.put("impressiondevice", "impression_device");
		fieldNameMappings.put("interactivecomponenttap", "interactive_component_tap");
		fieldNameMappings.put("mobileapppurchaseroas", "mobile_app_purchase_roas");
		fieldNameMappings.put("outboundclicks", "outbound_clicks");
		fieldNameMappings.put("outboundclicksctr", "outbound_clicks_ctr");
		fieldNameMappings.put("placepageid", "place_page_id");
		fieldNameMappings.put("platformposition", "platform_position");
		fieldNameMappings.put("productid", "product_id");
		fieldNameMappings.put("publisherplatform", "publisher_platform");
		fieldNameMappings.put("purchaseroas", "purchase_roas");
		fieldNameMappings.put("uniqueactions", "unique_actions");
		fieldNameMappings.put("uniqueconversions", "unique_conversions");
		fieldNameMappings.put("uniqueoutboundclicks", "unique_outbound_clicks");
		fieldNameMappings.put("uniqueoutboundclicksctr", "unique_outbound_clicks_ctr");
		fieldNameMappings.put("uniquevideoview15_sec", "unique_video_view_15_sec");
		fieldNameMappings.put("video15_secwatchedactions", "video_15_sec_watched_actions");
		fieldNameMappings.put("video30_secwatchedactions", "video_30_sec_watched_actions");
		// Two spellings share one target, so both video30_secwatchedactions and
		// video30secwatchedactions resolve to video_30_sec_watched_actions.
		fieldNameMappings.put("video30secwatchedactions", "video_30_sec_watched_actions"); 
		fieldNameMappings.put("videoavgtimewatchedactions", "video_avg_time_watched_actions"); 
		fieldNameMappings.put("videocontinuous2secwatchedactions", "video_continuous_2_sec_watched_actions"); 
		fieldNameMappings.put("videop100watchedactions", "video_p100_watched_actions"); 
		// Same pattern as the 30-second entries: both p100 spellings resolve to one name.
		fieldNameMappings.put("videop100_watchedactions", "video_p100_watched_actions");
		fieldNameMappings.put("videop25watchedactions", "video_p25_watched_actions"); 
		fieldNameMappings.put("videop50watchedactions", "video_p50_watched_actions"); 
		fieldNameMappings.put("videop75watchedactions", "video_p75_watched_actions"); 
		fieldNameMappings.put("videop95watchedactions", "video_p95_watched_actions");
		fieldNameMappings.put("videoplayactions", "video_play_actions");
		fieldNameMappings.put("videoplaycurveactions", "video_play_curve_actions");
		fieldNameMappings.put("videoplayretention0to15sactions", "video_play_retention_0_to_15s_actions");
		fieldNameMappings.put("videoplayretention20_to60sactions", "video_play_retention_20_to_60s_actions");
		fieldNameMappings.put("videoplayretentiongraphactions", "video_play_retention_graph_actions");
		fieldNameMappings.put("videothruplaywatchedactions", "video_thruplay_watched_actions");
		fieldNameMappings.put("videotimewatchedactions", "video_time_watched_actions");
		fieldNameMappings.put("websitectr", "website_ctr");
		fieldNameMappings.put("websitepurchaseroas", "website_purchase_roas");
	}

	public void initialize(JobContext context) throws AdsConfigException {
		initializeWith(context, true);
	}
	
	/**
	 * requestParams starts as a copy of the context inputs, and request defaults and connection
	 * params are then layered onto that copy. The connection object must be present, because its
	 * throttle settings are read right after it is fetched.
	 */
	protected void initializeWith(
		JobContext context, 
		boolean assignSensitiveAttributes) throws AdsConfigException {
		this.context = context;
		this.filterTranslator = new FacebookFilterTranslator();
		
		this.connection = (ApiRequest)context.getObject("connection");
		this.query = (SqlQuery)context.getObject("query");
		this.parameters = (QueryParameters)context.getObject("parameters");
		this.requestParams = context.newFieldList();
		StringUtils.copyAttributes(context.getInputs(), requestParams, false);
		// A context without a "connection" object fails here, since the field is dereferenced
		// immediately.
		this.throttleSeconds = this.connection.getInt("ThrottleSeconds", this.throttleSeconds);
		this.throttleMaxPercent = 
			StringUtils.parseDouble(connection.getProperty("ThrottleMaxPercent"), this.throttleMaxPercent, StringUtils.NUMBER_FORMAT);
		// Must run before GraphApiParams.applyConnectionParams and configureSensitiveAttributes,
		// which work on the same requestParams.
		StringUtils.applyRequestDefaults(requestParams, GraphDefaults.ROOT_PATH, GraphDefaults.ROW_PATH,
			GraphDefaults.NEXT_PAGE_PATH, GraphDefaults.NEXT_PAGE_PARAM, "EQUALS", null, null, "json");
		
		GraphApiParams.applyConnectionParams(context, requestParams);
		this.configureSensitiveAttributes();
		// When no query is present, a null statement is passed, so the search terms and target
		// come from the connection alone.
		this.searchTerms = GraphApiParams.getSearchTerms(
			connection, query != null ? query.getStatement() : null);
		this.target = GraphApiParams.getTarget(
			connection, query != null ? query.getStatement() : null);
		// SupportEnhancedSQL defaults to true when absent, which makes the translator ignore
		// filters it cannot express.
		this.filterTranslator.setIgnoreUnsupported(StringUtils.toBoolean(requestParams.get("SupportEnhancedSQL"), true));
		this.maxRetries = this.connection.getInt("MaximumRequestRetries", this.maxRetries);
		this.retryWaitTime = this.connection.getInt("RetryWaitTime", this.retryWaitTime);
	}

	/**
	 * Appends fixed names to the comma-separated sensitive lists. For example, "token" becomes
	 * "token,previous,next,access_token,refresh_token". An empty list gains a leading comma,
	 * because "" does not end with ",".
	 */
	private void configureSensitiveAttributes()  throws AdsConfigException {
		requestParams.set("encodingsensitiveattributes", "true");
		String sensitiveResponseAttribute = StringUtils.valueOrDefault(requestParams.get("sensitiveresponseattributes"), "");
		if (!StringUtils.endsWith(sensitiveResponseAttribute, ",", true)) {
				sensitiveResponseAttribute += ",";
		}

		sensitiveResponseAttribute += "previous,next,access_token,refresh_token";
		requestParams.set("sensitiveresponseattributes", sensitiveResponseAttribute);

		String sensitiveUrlParams = StringUtils.valueOrDefault(requestParams.get("sensitiveurlparams"), "");
		if (!StringUtils.endsWith(sensitiveUrlParams, ",", true)) {
				sensitiveUrlParams += ",";
		}

		sensitiveUrlParams += "fb_exchange_token,client_secret";
		requestParams.set("sensitiveurlparams", sensitiveUrlParams);	
	}

	/**
	 * Refuses to send a request while the last recorded call utilization for this access token is
	 * at or above throttleMaxPercent and fewer than throttleSeconds have passed. After the
	 * request, it stores the new utilization read from the first page.
	 */
	public void executeWithThrottle(
		Executable handler, FieldList attrs, Operation operation
	) throws AdsConfigException {
		GraphApiParams.storePageToken(context, connection, attrs);
		String throttleKey = "ThrottleHash";
		// The hash lives in the connection's shared cache, so every source on that connection sees
		// the same throttle states. It is created lazily on first use.
		Hashtable<String,ThrottleState> throttleHash = 
			(Hashtable<String,ThrottleState>)ParamUtil.getCached(connection.getSharedCache(), throttleKey);
		if (throttleHash == null) {
			throttleHash = new Hashtable<String,ThrottleState>();
			ParamUtil.putCached(connection.getSharedCache(), throttleKey, throttleHash);
		}

		ThrottleState state = null;
		// Keyed by access token, so different tokens are throttled independently.
		String stateKey = connection.getProperty("oauthaccesstoken") + "_" + "max_call_percentage";
		if (throttleHash.containsKey(stateKey)) {
			state = throttleHash.get(stateKey);
			// For example, with a limit of 95, a wait of 10 s and a state of 97% recorded 4 s ago,
			// a retryable error is thrown with a 6000 ms delay.
			if (state.callPercentage >= this.throttleMaxPercent) {
				long secondsPassed = DateTimeValue.now().getEpochSeconds() - state.lastCall.getEpochSeconds();
				if (secondsPassed < this.throttleSeconds) {
					RetryableException ex = ExceptionFactory.createRetryable(
						new ErrorDetail(
							ErrorCategory.DATA_SOURCE,
							"Waiting due to call utilization level throttle..."));
					ExceptionFactory.setRetryDelay(ex, (int)(this.throttleSeconds - secondsPassed) * 1000);
					throw ex;
				}
			}
		} else {
			state = new ThrottleState();
			throttleHash.put(stateKey, state);
		}
		// The timestamp is refreshed before the request runs, so a failed request still counts as
		// the last call.
		state.lastCall = DateTimeValue.now();
		
		if (this.results == null) {
			this.results = new java.util.ArrayList<FieldList>();
		} else {
			this.results.clear();
		}

		// Without a context no request runs, and results stays empty.
		if (this.context != null) {
			try {
				((RequestExecutor)context).execute(
					handler, attrs,operation, context.newFieldList());
			} catch (AdsConfigException e) {
				throw translateAudienceError(e, attrs);
			}
		}

		// Only the first page's max_call_percentage is read; if it is missing, the previous
		// percentage stays in the state.
		if (results.size() > 0) {
			FieldList firstPage = this.results.get(0);
			String utilString = firstPage.get("max_call_percentage");
			if (!StringUtils.isEmpty(utilString)) {
				double currentCallUtil = StringUtils.parseDouble(utilString, 0.0, StringUtils.NUMBER_FORMAT);
				state.callPercentage = currentCallUtil;
			}
		}
	}
	/**
	 * The same request path as executeWithThrottle, but with no utilization check or update.
	 */
	public void executeRequest(
		Executable handler, FieldList attrs, Operation operation
	) throws AdsConfigException {
		if (this.results == null) {
			this.results = new java.util.ArrayList<FieldList>();
		} else {
			this.results.clear();
		}
		GraphApiParams.storePageToken(context, connection, attrs);
		if (this.context != null) {
			try {
				((RequestExecutor)context).execute(
					handler, attrs,operation, context.newFieldList());
			} catch (AdsConfigException e) {
				throw translateAudienceError(e, attrs);
			}
		}
	}
	
	/**
	 * Returns the original exception unless all three hold: the relation is customaudiences, the
	 * message contains "Missing perms." and the requested fields include external_event_source.
	 * Only in that case is the exception wrapped with a message naming the pixel permission.
	 */
	public AdsConfigException translateAudienceError(
		AdsConfigException ex, FieldList attrs
	) throws AdsConfigException {
		String exMessage = StringUtils.getMessage(ex);
		boolean isAudienceError = StringUtils.equalsIgnoreCase(attrs.get("relationtype"), "customaudiences");
		boolean isMissingPerms = StringUtils.contains(exMessage, "Missing perms.", true);
		boolean includesEventSource = StringUtils.contains(attrs.get("fields"), "external_event_source", true);

		if (!isAudienceError || !isMissingPerms || !includesEventSource) {
			return ex;
		}

		return ExceptionFactory.wrap(ex, new ErrorDetail(
			ErrorCategory.DATA_SOURCE,
			"Failed to read Custom Audience: " + exMessage + "- Reading ExternalEventSource requires permission for underlying AdsPixel object."));
	} 
	
	/**
	 * A LIMIT of zero or less leaves maxRows unchanged.
	 */
	protected void setRowLimit() {
		if (!this.filterTranslator.isFullyTranslated()) {
			return;
		}
		if (this.query.getLimit().getRowCount() > 0) {
			this.maxRows = this.query.getLimit().getRowCount();
		}
	}
	
	/**
	 * Requires a query whose statement has a table reference; the columns come from ParamUtil for
	 * that catalog, schema and table.
	 */
	public void loadColumns() throws AdsConfigException {
        TableRef tableRef = this.query.getStatement().getTableRef();
        ReportColumn[] res = ParamUtil.loadColumns(
            connection, tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTable());
        this.columns = new ColumnSet(res);
	}
	
	/**
	 * Returns false when a video upload has already completed the operation, so the caller should
	 * not send its own request. Otherwise it returns true after adding a FieldName/Fieldvalue pair
	 * for each writable column with a non-null value.
	 */
	protected boolean buildUpdateParams(boolean isUpdate) throws AdsConfigException {
		int mediaAttached = 0;

		// Read up front so that a post with attached media can default Target to "me" when the
		// statement gives none.
		String target = ParamUtil.findValue(this.query.getStatement().getExpressions(), "target");

		if (isUpdate) {
			// The update key is taken from the WHERE condition on the first key column; no key
			// leaves _UPDATE_KEY unset.
			String updateKey = getUpdateKey();
			if (!StringUtils.isEmpty(updateKey)) {
				requestParams.set("_UPDATE_KEY", updateKey);
			}
		}

		for (Expression expr : query.getStatement().getExpressions()) {
			// Expressions that are not named, or that name no known column, are ignored without
			// error.
			if (expr instanceof NamedExpression && columns.contains(expr.getName())) {
				ReportColumn col = columns.get(expr.getName());
				String colName = col.getName().toLowerCase();

				// This check comes before the read-only skip below, so naming any column without
				// other:canupdate in an UPDATE throws, even if that column would have been
				// skipped.
				boolean canUpdate = StringUtils.toBoolean(col.getProperty("other:canupdate"), false);
				if (isUpdate && !canUpdate) {
					throw ApiErrors.create("The column {0} cannot be updated.", col.getName());
				}
				// Read-only columns and target, accountid and id are never sent as field values.
				if (col.isReadOnly() || 
					colName.equals("target") ||
					colName.equals("accountid") ||
					colName.equals("id")) {
						continue;
				}
				String fieldName = col.getName();
				String internalColName = col.getProperty("other:internalcolumnname");
				String propVal = expr.getValue().evaluate().asString(null);

				// A null value skips the column entirely rather than sending an empty value.
				if (propVal == null) {
					continue;
				}
				requestParams.set("FieldType#", DataTypes.toName(col.getDataType()));
				// Only the Posts table rewrites fields into attached_media. mediaAttached limits a
				// request to one attachment, so the first qualifying column wins.
				if (StringUtils.equalsIgnoreCase(columns.getTableName(0), "Posts")) {
					if (StringUtils.equalsIgnoreCase(fieldName, "Link") && 
						(this.query.getType() == StatementType.INSERT || this.query.getType() == StatementType.UPDATE) &&
						StringUtils.toBoolean(connection.getProperty("UploadLinkedMedia"), false) &&
						mediaAttached == 0) {
							// The upload returns "video", "notlocalmedia", a media id, or an empty
							// string when no row came back. An empty result leaves Link as an
							// ordinary field.
							String mediaId = uploadMedia(propVal);
							if (!StringUtils.isEmpty(mediaId)) {
								// a video upload finishes the request on its own
								if (StringUtils.equalsIgnoreCase(mediaId, "video")) {
									return false;
								}
								if (!StringUtils.equalsIgnoreCase("notlocalmedia", mediaId)) {
									internalColName = "attached_media";
									// For example, media id 123 becomes [{"media_fbid":"123"}].
									propVal = "[{\"media_fbid\":\"" + mediaId + "\"}]";
									mediaAttached = 1;
									if (StringUtils.isEmpty(target)) {
										requestParams.set("Target", "me");
									}
								}
							}
					} else if ((StringUtils.equalsIgnoreCase(fieldName, "ObjectId") || StringUtils.equalsIgnoreCase(fieldName, "AttachedMedia"))
						&& mediaAttached == 0) {
						// An existing media id in ObjectId or AttachedMedia is wrapped the same
						// way, with no upload.
						mediaAttached = 1;
						internalColName = "attached_media";
						propVal = "[{\"media_fbid\":\"" + propVal + "\"}]"; 
					} else if (mediaAttached == 0 && 
						(StringUtils.equalsIgnoreCase(fieldName, "Link")
						|| StringUtils.equalsIgnoreCase(fieldName, "Name")
						|| StringUtils.equalsIgnoreCase(fieldName, "Description")
						|| StringUtils.equalsIgnoreCase(fieldName, "Picture"))) {
							// These fields are sent under their lowercased public name instead of
							// the internal column name.
							internalColName = fieldName.toLowerCase();
					}
				} 
				// Names and values are added in pairs, so the n-th FieldName matches the n-th
				// Fieldvalue.
				requestParams.add("FieldName", internalColName);
				requestParams.add("Fieldvalue", propVal);
			}
		}
		return true;
	}

	/**
	 * Only the first key column is considered; null is returned when the column set has no key.
	 */
	private String getUpdateKey() throws AdsConfigException {
		for (int i = 0; i < this.columns.size(); i++) {
			if (this.columns.isKey(i)) {
				return ParamUtil.getKeyValue(
					query.getStatement().getCondition(),
					this.columns.getName(i));
			}
		}
		return null;
	}

	private String getKeyColumnName() throws AdsConfigException {
		for (int i = 0; i < this.columns.size(); i++) {
			if (this.columns.isKey(i)) {
				return this.columns.getName(i);
			}
		}
		return null;
	}
	
	/**
	 * Non-local sources return "notlocalmedia" without uploading. Videos are uploaded and return
	 * "video". Other media are uploaded unpublished, and the id of the first returned row is given
	 * back, or "" when no row came back.
	 */
	private String uploadMedia(String source) throws AdsConfigException {
		String mediaType = FacebookMediaUploader.mediaTypeOf(source);
		if (StringUtils.equalsIgnoreCase("notlocalmedia", mediaType)) {
			return "notlocalmedia";
		}

		FieldList uploadParams = context.newFieldList();
		// The upload starts from a copy of all request parameters, so it uses the same connection
		// settings and credentials.
		StringUtils.copyAttributes(requestParams, uploadParams, false);
		uploadParams.set("Source", source);
		uploadParams.set("MediaType", mediaType);

		if (StringUtils.equalsIgnoreCase(mediaType, "videos")) {
			// The message, description, caption and target expressions of the statement become the
			// video's Title, Description, Caption and Target.
			for (Expression expr : this.query.getStatement().getExpressions()) {
				if (expr instanceof NamedExpression) {
					if (StringUtils.equalsIgnoreCase(expr.getName(), "message")) {
						uploadParams.set("Title", expr.getValue().evaluate().asString(null));
					} else if (StringUtils.equalsIgnoreCase(expr.getName(), "description")) {
						uploadParams.set("Description", expr.getValue().evaluate().asString(null));
					} else if (StringUtils.equalsIgnoreCase(expr.getName(), "caption")) {
						uploadParams.set("Caption", expr.getValue().evaluate().asString(null));
					} else if (StringUtils.equalsIgnoreCase(expr.getName(), "target")) {
						uploadParams.set("Target", expr.getValue().evaluate().asString(null));
					}
				}
			}

			context.execute(
				new FacebookMediaUploader(), uploadParams);
			return "video";
		}

		// Uploaded unpublished, so the returned id can be attached to the post instead of
		// appearing on its own.
		uploadParams.set("published", "false");
		FieldList[] lists = context.executeQuery(new FacebookMediaUploader(),uploadParams);
		String returnValue = "";
		if (lists.length > 0) {
			returnValue = lists[0].get("Id");
		}
		return returnValue; 
	}
	
	protected void execute(boolean returnAffectedRows) throws AdsConfigException {
		fetchPages(null, null, returnAffectedRows);
	}
	
	/**
	 * Writes one output row per result, mapping internal names to column names and converting
	 * numeric dates. It tracks a running row count in the rows@next cookie, so maxRows applies
	 * across pages.
	 */
	protected void fetchPages(
		Hashtable<String,String> resolvedBreakdowns, 
		FacebookFilterTranslator filterTrans, 
		boolean returnAffectedRows
	) throws AdsConfigException {
		int rowsFetched = 0;
		// The cookie has the form "<next page>|<count>"; for example, "abc|40" resumes with
		// rowsFetched = 40.
		if (!StringUtils.isEmpty(context.getInput("rows@next")))
		{
			String nextRows = context.getInput("rows@next");
			if (nextRows.indexOf("|") > 0)
				rowsFetched = Integer.parseInt(StringUtils.split(nextRows, "|")[1]);
		}
		
		if (!StringUtils.isEmpty(this.target)) {
			this.extraParams.put("target", this.target);
		}
		if (!StringUtils.isEmpty(this.searchTerms)) {
			this.extraParams.put("searchterms", this.searchTerms);
		}

		FieldList result = null;
		String[] nextCols = new String[]{""};
		
		if (pagingParams != null)
		{
			nextCols = pagingParams.getNames();
		}

		// In affected-rows mode the count is results.size(). One row carrying that count is
		// written, and then either status rows or the raw results follow.
		if (returnAffectedRows) {
			context.setOutput("@affectedrows", "" + results.size());
			context.writeRow();
			if (ParamUtil.returnsStatusRows(this.query.getStatement())) {
				Vector<FieldList> statuses = new Vector<FieldList>();
				for (int i = 0; i < results.size(); i++) {
					FieldList resultSet = results.get(i);
					FieldList status = context.newFieldList();
					// Each status row records success and pairs the key column with the result's
					// id.
					populateStatus(status, null, getKeyColumnName(), 
						resultSet.get("id"));
					statuses.add(status);
				}
				saveResults(statuses, null);
			} else {
				ResultWriter.write(context, results);
			}
			return;
		}
		
		for(int resultIndex = 0; resultIndex < results.size(); resultIndex ++)
		{
			result = results.get(resultIndex);
			// Spreads the parallel action lists into attributes. For example,
			// actions_action_type[0] = link_click with actions_value[0] = 5 sets link_click = 5.
			int count = result.getCount("actions_action_type");
			// copy each action type / value pair into its own attribute
			for (int i = 0; i < count; i++) {
				result.set(
					result.getAt("actions_action_type", i),
					result.getAt("actions_value", i));
			}
			for (int colIndex = 0; colIndex < columns.size(); colIndex++)
			{
				String nameField = columns.getProperty(colIndex, "other:internalcolumnname");
				
				if (!StringUtils.isEmpty(nameField))
				{
					// A "col." internal name is a template. For example, "stat_col.device_cost"
					// gives pre = "stat_", post = "_cost" and baseName = "device". The middle part
					// is filled from filter values or resolved breakdowns.
					if (nameField.indexOf("col.") > -1)
					{
						String pre = "";
						String post = "";
						
						if (nameField.indexOf("col.") == 0)
							pre = "";
						else
							pre = nameField.substring(0, nameField.indexOf("col."));
						
						String baseName = nameField.substring(nameField.indexOf("col.") + 4);
						if (baseName.indexOf('_') > -1)
						{
							post = baseName.substring(baseName.indexOf('_'));
							baseName = baseName.substring(0,  baseName.indexOf('_'));
						}
						
						if (filterTrans != null 
							&& filterTrans.filterValues.get(baseName) != null)
						{
							// Tries each filter value for baseName in order, and the first
							// candidate present in the row is used. The raw value is also stored
							// under baseName, so the breakdown column shows which value matched.
							for (String value : filterTrans.filterValues.get(baseName))
							{
								String newName = pre + normalizeFieldName(value) + post;
								if (!StringUtils.isEmpty(result.get(newName)))
								{
									nameField = newName;
									result.set(baseName, value);
									break;
								}
							}
						}
						else if (resolvedBreakdowns != null)
							nameField = pre + normalizeFieldName(resolveParam(baseName, resolvedBreakdowns, requestParams)) + post;
					}
					
					String v = result.get(nameField);
					// Numeric strings in TIMESTAMP or DATE columns go through
					// DateTimeValue.fromEpoch; TIME columns keep only HH:mm:ss. Non-numeric values
					// pass through unchanged.
					if ((columns.getType(colIndex) == Types.TIMESTAMP 
							|| columns.getType(colIndex) == Types.DATE) 
							&& !StringUtils.isEmpty(v) 
							&& StringUtils.isNumeric(v))
					{
						DateTimeValue tdate = DateTimeValue.fromEpoch(StringUtils.parseLong(v, 0), true);
						v = tdate.toString();
					} else if (columns.getType(colIndex) == Types.TIME 
							&& !StringUtils.isEmpty(v) 
							&& StringUtils.isNumeric(v)) {
						DateTimeValue tdate = DateTimeValue.fromEpoch(StringUtils.parseLong(v, 0), true);
						v = tdate.format("HH:mm:ss");
					}
					// Stored under the public column name, so output rows carry column names even
					// though the response used internal names.
					result.set(
						this.columns.getName(colIndex), v);
				}
			}

			if (this.pagingParams != null)
			{
				for (int pagingIndex = 0; pagingIndex < nextCols.length; pagingIndex++)
				{
					context.setOutput(nextCols[pagingIndex],
							this.pagingParams.get(nextCols[pagingIndex]));
				}
			}
			Attributes outputAttributes = context.getOutputRow().getAttributes();
			// All attributes of the result are copied, including raw ones that match no column.
			outputAttributes.addAll(result.getAttributes().getEntries());
			rowsFetched++;
			
			// A next page only saves the cookie while the limit is not yet reached. For example,
			// with maxRows 50 and rowsFetched 50 no cookie is written, so paging stops.
			if (!StringUtils.isEmpty(outputAttributes.get("Nextpage", 1)))
			{
				boolean saveCookie = true;
				
				if (maxRows > 0 && 
					(maxRows - rowsFetched) <= 0)
				{
					saveCookie = false;
				}
				
				if (saveCookie)
				{
					context.setOutput("rows@next", 
						outputAttributes.get("Nextpage", 1) + "|" + rowsFetched);
				}
			}
			
			// Target and search terms are echoed on every row.
			java.util.Enumeration<String> keys = extraParams.keys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement(); 
				context.setOutput(key, extraParams.get(key));
			}
			
			context.writeRow();
			
			if (rowsFetched >= maxRows && maxRows > 0)
				break;
		}
	}
	
	/**
	 * With an exception, a single failure status row is written in place of the given results.
	 */
	protected void saveResults(Vector<FieldList> results, Exception ex) 
		throws AdsConfigException {
		if (ex != null) {
			FieldList status = context.newFieldList();
			populateStatus(status, ex, null, null);
			Vector<FieldList> output = new Vector<FieldList>();
			output.add(status);
			ParamUtil.writeStatusRows(null, this.connection.getStatusTable(), output);
		} else {
			ParamUtil.writeStatusRows(null, this.connection.getStatusTable(), results);
		}
	}

	/**
	 * A success row always sets the key column, even when columnName or rowId is null. A failure
	 * row sets it only when both are present.
	 */
	protected void populateStatus(FieldList status, Exception ex, String columnName, String rowId) throws AdsConfigException {
		if (ex != null) {
			status.set("Success", "false");
			status.set("AffectedRows", "0");
			status.set("ErrorMessage", StringUtils.getMessage(ex));
			status.set("ErrorDescription", StringUtils.getMessage(ex));
			status.set("ErrorMessage", StringUtils.getMessage(ex));
			if (columnName != null && rowId != null) {
				status.set(columnName, rowId);
			}
		} else {
			status.set("Success", "true");
			status.set("AffectedRows", "1");
			status.set(columnName, rowId);
		}
	}
	
	public static void copyPassThroughParams(FieldList source, JobContext destContext,
		FieldList destAttrs) throws AdsConfigException
		{	
			for (int i = 0; i < paramNames.length; i++)
			{ 		
				String pname = paramNames[i];		
				if (!StringUtils.isEmpty(destContext.getInput(pname)))
				{
					source.set(pname, destContext.getInput(pname));
					destAttrs.set(pname, destContext.getInput(pname));
				}
			}
		}
	
	/**
	 * Without useasync=true in the filters, the request runs synchronously. Otherwise, with no
	 * paging cookie, it starts a report job, polls it and reads the finished results; with a
	 * cookie, it fetches the next page of an earlier job with GET.
	 */
	protected void executeMaybeAsync(Hashtable<String,String> filters, Operation operation) throws AdsConfigException{
		boolean useasync = false;
		if (filters.containsKey("useasync[=]")) {
			useasync = StringUtils.toBoolean(filters.get("useasync[=]"), useasync);
		}
		if (!useasync) {
			executeSelected(operation);
		} else {
			GraphApiParams.storePageToken(context, connection, requestParams);
			if (StringUtils.isEmpty(context.getInput("rows@next"))) {
				Executable oldHandler = requestHandler;
				requestParams.set("method", "POST");
				// The POST creates the job, and its report_run_id is read from the first result.
				executeRequest(requestHandler, requestParams, operation);
				requestParams.set("method", "GET");
				String jobId = results.get(0).get("report_run_id");
				requestParams.set("relationtype","");
				
				int percentComplete = 0;
	
				String asyncStatus = "";
				// AsyncTimeout defaults to 300 seconds; the job status is polled every 5 seconds
				// until then.
				long timeout = DateTimeValue.now().getEpochSeconds() + this.connection.getInt("AsyncTimeout", 300);
				long waitTime = 5000;
				requestHandler = new GraphSearchRequest();
				// These values are saved and cleared so the status poll sends only the job ID.
				// They are restored once the job completes.
				String initialFields = requestParams.get("Fields");
				String initialFromDateTime = requestParams.get("Fromdatetime");
				String initialToDateTime = requestParams.get("ToDateTime");
				String initialExtraUrlParams = requestParams.get("ExtraUrlParameters");
				
				requestParams.set("ID", jobId);	
				requestParams.set("Fields", null);
				requestParams.set("Fromdatetime", null);
				requestParams.set("ToDateTime", null);
				requestParams.set("ExtraUrlParameters", null);
	
				do {
					results.clear();
					executeRequest(requestHandler, requestParams, operation);
					FieldList firstPage = results.get(0);
					if (!StringUtils.isEmpty(firstPage.get("async_percent_completion")))
					{	
						percentComplete = StringUtils.parseInt(firstPage.get("async_percent_completion"));
					}
					if (!StringUtils.isEmpty(firstPage.get("async_status"))) {
						asyncStatus = firstPage.get("async_status");
					}
					// Completion requires both 100 percent and a status containing "Completed".
					if (percentComplete == 100 && asyncStatus.contains("Completed")) {
						String initialTarget = requestParams.get("Target");
						// The finished job's insights are read with the job id as target, and then
						// the handler and parameters are restored.
						requestParams.set("Target", jobId);
						requestParams.set("RelationType", "insights");
						requestHandler = new FacebookRelationshipHandler();
						results.clear();
						requestParams.remove("ExtraUrlParameters");
						executeRequest(requestHandler, requestParams, operation);
						requestHandler = oldHandler;
						requestParams.set("ID", "");
						requestParams.set("method","GET");
						requestParams.set("Target", initialTarget);
						requestParams.set("Fields", initialFields);
						requestParams.set("Fromdatetime", initialFromDateTime);
						requestParams.set("ToDateTime", initialToDateTime);
						requestParams.set("ExtraUrlParameters", initialExtraUrlParams);
						return;
					} else if (asyncStatus.contains("Skipped") || asyncStatus.contains("Failed")){ 
						throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE,"Async task failed: " + asyncStatus));
					} else {
						try {
							// An interrupted sleep is reported, and polling continues.
							Thread.sleep(waitTime);
						} catch (Exception ex) {
							ErrorReporter.report(ex);
						}				
					}
				} while (DateTimeValue.now().getEpochSeconds() < timeout);
				throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 
					327681, "Timed out waiting for a response from the Asynchronous service."));
			} else {
				requestParams.set("method", "GET");
				executeRequest(new FacebookRelationshipHandler(), requestParams, operation);
			}
		}
	}
	protected void executeSelected(Operation operation) throws AdsConfigException {
		if (shouldUseInsights()) {
			executeWithThrottle(
			requestHandler, requestParams, operation);
		} else {
			executeRequest(
			requestHandler, requestParams, operation);
		}
	}
	/**
	 * True for throttling whenever ThrottleSeconds is configured, in insights mode, for any table
	 * containing "insights", for "campaigns", or for any table starting with "ad" other than
	 * "adscheduled". For example, "AdSets" is throttled, while "Pages" is not unless
	 * ThrottleSeconds is set.
	 */
	public boolean shouldUseInsights() {
		String queryType = query.getStatement().getTableName().toLowerCase();
		return !StringUtils.isEmpty(connection.getProperty("ThrottleSeconds")) ||
			queryType.startsWith("adinsights") ||
			this.insightsMode ||
			queryType.contains("insights") ||
			(queryType.startsWith("ad") && !queryType.startsWith("adscheduled")) ||
			queryType.equals("campaigns");
	}
	
	/**
	 * Empty input returns "". Otherwise, if normalizeKey yields videop25watchedactions, the result
	 * is video_p25_watched_actions, and an unmapped key is returned as it is.
	 */
	public static String normalizeFieldName(String name) {
		if (StringUtils.isEmpty(name)) {
			return "";
		}
		String key = StringUtils.normalizeKey(name);
		if (fieldNameMappings.containsKey(key)) {
			return fieldNameMappings.get(key);
		} else {
			return key;
		}
	}

	public String buildBaseUrl(FieldList attrs) throws AdsConfigException
	{
			return formatUrl("https://graph.facebook.com/v%1$s/", attrs);
	}
	
	public String formatUrl(String format, FieldList attrs) throws AdsConfigException
	{
		// IsMarketingAPI selects MarketingAPIVersion instead of GraphAPIVersion to fill the %1$s
		// placeholder before ParamUtil.baseUrl finishes the URL.
		if (StringUtils.toBoolean(attrs.get("IsMarketingAPI"), false))
		{
			return ParamUtil.baseUrl(String.format(format, attrs.get("MarketingAPIVersion")), context);
		}
		else
		{
			return ParamUtil.baseUrl(String.format(format, attrs.get("GraphAPIVersion")), context);
		}
	}
	
	/**
	 * Falls back to 23.0 when MarketingAPIVersion is empty or cannot be parsed as a double.
	 */
	public double getApiVersion() throws AdsConfigException {
		double version = StringUtils.toDouble("23.0", 0.0);
		DatabaseConnection dbConnection = (DatabaseConnection)context.getObject("Connection");
		if (!StringUtils.isEmpty(dbConnection.getProperty("MarketingAPIVersion"))) {
			version = StringUtils.toDouble(dbConnection.getProperty("MarketingAPIVersion"), version);
		}
		return version;
	}
	
	/**
	 * Values are added without encoding. access_token is added only when the URL lacks one, and
	 * appsecret_proof is computed from the access token and app secret when both are present and
	 * UseAppsecretProof is not false, which is the default.
	 */
	public String addAuthParams(FieldList attrs, String url) throws AdsConfigException{
		String appSecret = attrs.get("client_secret");
		String accessToken = attrs.get("AccessToken");

		UrlBuilder builder = new UrlBuilder(url);
		builder.setEncodeValues(false);
		if (url.indexOf("access_token=") < 0 && !StringUtils.isEmpty(accessToken)) {
			builder.addParameter("access_token", accessToken);
		}

		if (!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(appSecret)) {
			if (StringUtils.toBoolean(attrs.get("UseAppsecretProof"), true)) {
				try {
					builder.addParameter("appsecret_proof", StringUtils.fromBytes(
						ByteEncoder.encode(
							HmacUtil.compute(StringUtils.toBytes(accessToken),
								(StringUtils.toBytes(appSecret))),
							8)));
				} catch (Exception e) {
					// Any failure while building the proof is rethrown as a data-source error.
					throw ExceptionFactory.fromException(e, ErrorCategory.DATA_SOURCE);
				}
			}
		}
		return builder.toString();
	}

	/**
	 * For example, param "Device" with filters {"device[=]": "mobile"} returns "mobile". Without
	 * that filter, it returns the "Devicedefault" attribute.
	 */
	public static String resolveParam(
		String param, 
		Hashtable<String,String> filterValues, 
		FieldList attrs) throws AdsConfigException
	{
	    String result = "";
	    
	    if (filterValues.containsKey(param.toLowerCase() + "[=]"))
	        result = filterValues.get(param.toLowerCase() + "[=]");
	    else
	        result = attrs.get(param + "default");
	    
	    return result;
	}
	
	/**
	 * Throws when the attribute is empty; otherwise returns its value.
	 */
	public String requireParam(
		String paramName, 
		FieldList attrs, 
		String commandName) throws AdsConfigException {
		if (StringUtils.isEmpty(attrs.get(paramName))) {
			throw ApiErrors.create(
				"The [{0}] must be specified to execute a {1} operation.", 
				paramName, commandName);
		}
		return attrs.get(paramName);
	}


	/**
	 * Returns false when sourceColumnsForUpdates is empty. A column it does not list counts as
	 * missing. For example, "target,id" with target[=] = "" and id[=] = "NULL" returns true. A
	 * non-empty target counts as missing only when translatedFilters holds an empty list under
	 * "target".
	 */
	public static boolean isTargetAndIdMissing(
		Hashtable<String,String> filterValues, 
		String sourceColumnsForUpdates, 
		Hashtable<String,java.util.ArrayList<String>> translatedFilters) {
		boolean target = true;
		boolean id = true;
		if (!StringUtils.isEmpty(sourceColumnsForUpdates)){
			List<String> updateColumns = StringUtils.toList(StringUtils.split(sourceColumnsForUpdates.toLowerCase(), ","));
			if (updateColumns.contains("target")) {
				target = filterValues.containsKey("target[=]") && (filterValues.get("target[=]").equals("") || StringUtils.equalsIgnoreCase(filterValues.get("target[=]"), "NULL"));
				if (!target && translatedFilters != null && translatedFilters.containsKey("target")) {
					target = translatedFilters.get("target").size() == 0;
				}
			}
			if (updateColumns.contains("id")) {
				id = filterValues.containsKey("id[=]") && (filterValues.get("id[=]").equals("") || StringUtils.equalsIgnoreCase(filterValues.get("id[=]"), "NULL"));
			}
		} else {
			target = false;
			id = false;
		}

		return (id && target);
	}
	
	/**
	 * A numeric string is returned unchanged; anything else is parsed and converted.
	 */
	public String toEpochSeconds(String value) throws AdsConfigException{
		try {
			/*
			 * A value that already parses as a number is taken as epoch seconds;
			 * anything else is parsed as a timestamp and converted.
			 */
			Long.parseLong(value);
			return value;
		} catch (Exception ex) {
			return "" + (DateTimeValue.parse(value, false, true).getEpochSeconds());
		}
	}
	/**
	 * Output uses the pattern yyyy-MM-dd'T'HH:mm:sszzz.
	 */
	public String toIso8601(String value) throws AdsConfigException {
		DateTimeValue tm = DateTimeValue.parseDate(value, false, true);
		return tm.format("yyyy-MM-dd'T'HH:mm:sszzz");
	}
	
	/**
	 * Returns the id of the first row the query returns, or "" when there are no rows or the id is
	 * empty.
	 */
	protected String findExistingId(FieldList attrs) throws AdsConfigException {
		RequestExecutor agent = (RequestExecutor)context;
		FieldList[] rows =
			agent.executeQuery(new FacebookAdsQuery(), attrs);
		if (rows.length > 0) {
			FieldList row = rows[0];
			return StringUtils.isEmpty(row.get("id")) ? "" : row.get("id");
		}
		return "";
	}

	public static void setJsonResponse(HttpRequest request, String url)
	{
		request.setRawResponse(true);
		request.setUrl(url);
		request.setContentType("application/json");
	}
	
	/**
	 * Zero or one breakdown always passes. Otherwise, the set must equal some entry of
	 * GraphDefaults.BREAKDOWN_COMBINATIONS in size and members, in any order. For example, two
	 * breakdowns pass only if some combination lists exactly those two. IgnoreValidationException
	 * suppresses the error.
	 */
	protected void validateBreakdowns(
		java.util.List<String> breakdowns
	) throws AdsConfigException {
		boolean ignoreException = connection.getBoolean("IgnoreValidationException", false);
		if (breakdowns.size() == 0 || breakdowns.size() == 1) return;
		boolean valid = false;
		for (String combo : GraphDefaults.BREAKDOWN_COMBINATIONS) {
			String[] group = StringUtils.splitValues(combo, true);
			if (breakdowns.size() == group.length) {
				valid = true;
				for (String item: group) {
					if (!breakdowns.contains(item)) {
						valid = false;
						break;
					}
				}
				if (valid) {
					break;
				}
			}
		}
		if (!valid && !ignoreException) {
			throw ApiErrors.create(
				"Only certain breakdown columns may be selected together. To see a list of the breakdowns that may be selected at the same time, see: " +
				"https://developers.facebook.com/docs/marketing-api/insights/breakdowns/"
			);
		}
	}
}
