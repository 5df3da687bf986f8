/*
 * Runs REST queries and, when an AdInsights or prebuilt-report SELECT fails with the service's
 * too-much-data message, reruns it with a target filter narrowed one level at a time from accounts
 * to campaigns, ad sets and ads. execute reads the RetryLevel property into the retryLevel field,
 * then executeWithRetry calls the inherited execute. On a matching failure it gets a clone of the
 * original statement with an added target IN subquery from buildRetryQuery, parses it back into
 * the request and recurses with a higher count. getRequestParams separately supplies per-table
 * parent lookups to the base connection.
 */
package BrateVia;

import java.util.ArrayList;

public class AdsRetryConnection extends RestConnection {
	private ApiRequest adsConfig;
	/**
	 * Order matters: an entry's index is both the depth limit and the retry count at which that
	 * level is passed, so ACCOUNT is 0 and AD is 3.
	 */
	private static String[] retryLevels = new String[] {"ACCOUNT", "CAMPAIGN", "ADSET", "AD"};
	/**
	 * Index of the RetryLevel property in retryLevels, recomputed on each execute; the retry check
	 * needs it above -1 and above the current retry count.
	 */
	private int retryLevel;
	
	public AdsRetryConnection(ConnectionConfig connectionConfig, ConnectionHandler connectionHandler) {
		super(connectionConfig, connectionHandler);		
		// The cast requires the config to be an ApiRequest; any other type fails here with a
		// ClassCastException.
		adsConfig = (ApiRequest) connectionConfig;
	}

	@Override
	public QueryResult execute(RequestContext context, ResultHandler handler, int queryTimeout) throws Exception {
		String level = adsConfig.getProperty("RetryLevel");
		
		// A missing property is replaced by an empty string so toUpperCase does not throw on null.
		if(level == null)
			level = "";

		retryLevel = StringUtils.indexOf(retryLevels, level.toUpperCase());
		retryEnabled = true;
		
		// A copy of the context is kept as the original so every retry is built from the user's
		// statement, while context itself has its query replaced on each retry.
		return executeWithRetry(context, handler, queryTimeout, 0, context.copy());
	}
	
	
	private QueryResult executeWithRetry(RequestContext context, ResultHandler handler, int queryTimeout, int retryCount, RequestContext originalContext) throws Exception {
		
		// Read from the untouched copy, so the target check below sees the user's criteria and not
		// the target filter added by an earlier retry.
		BaseStatement q = originalContext.getRequest().getQuery().getStatement();
		String table = (q != null ? q.getTableName() : "");
		
		try {
			return super.execute(context, handler, queryTimeout);
		}
		catch(Exception e) {

			boolean isPrebuiltReport = false;
			String defaultLevel = "";
			boolean isSelect = (q != null && (q instanceof SelectStatement));
			
			if(isSelect) {
				// Only SELECT statements consult the report definition; its defaultlevel caps
				// retries when the query has no level condition.
				ReportDefinition reportDefinition = ParamUtil.getReportDefinition(adsConfig, q.getTableName(), true);
				isPrebuiltReport = StringUtils.toBoolean(reportDefinition.getProperty("other:isprebuiltreport"), false);
				defaultLevel = reportDefinition.getProperty("other:defaultlevel");
			}
			
			boolean isValidTable = (StringUtils.textEquals(table, "AdInsights", true)) || isPrebuiltReport;
			AbstractValue target = null;
			
			if(q != null) {
				target = ParamUtil.findCondition(q.getCriteria(), "target", false);
			}

			boolean validLevel = false;
			AbstractValue level = null;
			
			if(q != null) {
				level = ParamUtil.findCondition(q.getCriteria(), "level", false);
			}
			
			// Worked case: with no level condition and defaultlevel CAMPAIGN (index 1), only
			// retryCount 0 passes, so there is at most one retry, at campaign level. A level
			// condition without a value leaves validLevel false and blocks any retry.
			if(level == null) {
				if(!StringUtils.isEmpty(defaultLevel)) {
					validLevel = (retryCount < StringUtils.indexOf(retryLevels, defaultLevel.toUpperCase()));
				}
				else
					validLevel = true;
	        }
			else if(level.hasValue()) {
	        	String levelStr = level.getValue().asString("");
	        	validLevel = (retryCount < StringUtils.indexOf(retryLevels, levelStr.toUpperCase()));
	        }
					
			//if the query fails because of too many results and it's a query against insights with no target attribute specified and 
			//the retry attribute is enabled (i.e. it's not set to -1) and the number of attempts remaining is > 0, adjust 
			//query and retry.
			if(StringUtils.containsText(StringUtils.getMessage(e),
					"Please reduce the amount of data you're asking for, then retry your request", true) 
					&& isValidTable 
					&& isSelect 
					&& target == null 
					&& retryLevel > -1 
					&& retryCount < retryLevel
					&& validLevel 
					) 
			{
				// retryCount < retryLevel, with retryLevel at most 3, keeps retryCount in 0..2
				// here. Example: RetryLevel ADSET gives 2, so the first failure retries on
				// campaigns, the second on ad sets, and the third is rethrown.
				SelectStatement stmt = buildRetryQuery((SelectStatement)q, table, retryCount);				
				// The modified statement is turned back into text and reparsed so the request
				// carries a freshly parsed query.
				context.getRequest().setQuery(SqlParser.parse(stmt.toString()));
				
				// Recursion depth is bounded by retryLevel, and the original context is passed on
				// unchanged.
				return executeWithRetry(context, handler, queryTimeout, retryCount + 1, originalContext);
			}
			else
				throw e;
		}
	}
	
	
	//If results exceeded the limit, retry with the target restricted to the ids 
	//of the next, more detailed level (accounts -> campaigns -> ad sets -> ads).
	private SelectStatement buildRetryQuery(SelectStatement q, String table, int retryCount) throws Exception {
		SelectStatement selectClone = null;
		String nestedQ = null;
		
		// retryCount names the level whose query just failed, and the subquery selects ids one
		// level finer.
		if(retryCount == 0) { //account level
			nestedQ = "SELECT Id FROM CAMPAIGNS";
		}
		else if (retryCount == 1) {	//campaign level					
			nestedQ = "SELECT Id FROM ADSETS";
		}
		else if (retryCount == 2) { //ad set level					
			nestedQ = "SELECT Id FROM ADS";
		}
		else { 
			throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 0, "Error while attempting to modify query for retry: unexpected retry level."));
		}

		// Cloned so the caller's original statement stays free of the added criterion and can seed
		// later retries.
		selectClone = (SelectStatement)q.clone();
				
		Subquery subQuery = new Subquery(SqlParser.parse(nestedQ).getSelectStatement());
			
		// Adds target IN (SELECT Id FROM ...) alongside the existing criteria.
		ComparisonPredicate cp = new ComparisonPredicate(new NamedExpression("target"), Operator.IN, subQuery);				
		selectClone.addCriteria(cp);
		return selectClone;
	}
	
	@Override
	public ArrayList<RestConnection.RequestParam> getRequestParams(String table) {

		// Tables not matched below get an empty list.
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();

		if (StringUtils.equalsIgnoreCase("Comments", table)) {
			// Each pair takes Target from the Id column of the named parent table and adds a const
			// Id parameter.
			RequestParam p1 = new RequestParam("Target", "Wall", "Id");
			RequestParam p2 = new RequestParam("Id", "const", "const");
			params.add(p1);
			params.add(p2);
		}

		else if (StringUtils.equalsIgnoreCase("VideoReels", table)) {
			RequestParam p1 = new RequestParam("Target", "Pages", "Id");
			RequestParam p2 = new RequestParam("Id", "const", "const");
			params.add(p1);
			params.add(p2);
		}
		else if (StringUtils.equalsIgnoreCase("CustomConversions", table) || StringUtils.equalsIgnoreCase("CustomAudiences", table)) {			
			RequestParam p1 = new RequestParam("Target", "AdAccounts", "Id");
			RequestParam p2 = new RequestParam("Id", "const", "const");
			params.add(p1);
			params.add(p2);
		}
		
		else if (StringUtils.equalsIgnoreCase("PostSponsorTags", table)) {
			RequestParam p1 = new RequestParam("Target", "Posts", "Id");
			RequestParam p2 = new RequestParam("Id", "const", "const");
			params.add(p1);
			params.add(p2);
		}
		else if (StringUtils.equalsIgnoreCase("PageLiveVideos", table)) {
			RequestParam p1 = new RequestParam("Target", "Pages", "Id");
			RequestParam p2 = new RequestParam("Id", "const", "const");
			params.add(p1);
			params.add(p2);
		} else if (StringUtils.equalsIgnoreCase(table, "PageAndPostInsights")) {
			// Supplies a fixed WHERE clause limiting InsightName to the listed metric names.
			params.add(new RequestParam("InsightName", "", "", "WHERE InsightName IN ('PAGE_ACTIONS_POST_REACTIONS_ANGER_TOTAL', 'PAGE_ACTIONS_POST_REACTIONS_HAHA_TOTAL', 'PAGE_ACTIONS_POST_REACTIONS_LIKE_TOTAL', 'PAGE_ACTIONS_POST_REACTIONS_LOVE_TOTAL', 'PAGE_ACTIONS_POST_REACTIONS_SORRY_TOTAL', 'PAGE_ACTIONS_POST_REACTIONS_WOW_TOTAL', 'PAGE_IMPRESSIONS_PAID_UNIQUE', 'PAGE_IMPRESSIONS_UNIQUE', 'PAGE_IMPRESSIONS_VIRAL_UNIQUE', 'PAGE_IMPRESSIONS_NONVIRAL_UNIQUE', 'PAGE_POST_ENGAGEMENTS', 'PAGE_POSTS_IMPRESSIONS', 'PAGE_POSTS_IMPRESSIONS_PAID', 'PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE', 'PAGE_POSTS_IMPRESSIONS_UNIQUE', 'PAGE_POSTS_IMPRESSIONS_VIRAL', 'PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE', 'PAGE_VIDEO_COMPLETE_VIEWS_30S', 'PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED', 'PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY', 'PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC', 'PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID', 'PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS', 'PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE', 'PAGE_VIDEO_REPEAT_VIEWS', 'PAGE_VIDEO_VIEWS', 'PAGE_VIDEO_VIEWS_AUTOPLAYED', 'PAGE_VIDEO_VIEWS_CLICK_TO_PLAY', 'PAGE_VIDEO_VIEWS_ORGANIC', 'PAGE_VIDEO_VIEWS_PAID', 'PAGE_VIDEO_VIEWS_UNIQUE', 'PAGE_VIEWS_TOTAL', 'POST_CLICKS', 'POST_IMPRESSIONS_FAN_UNIQUE', 'POST_IMPRESSIONS_ORGANIC_UNIQUE', 'POST_IMPRESSIONS_PAID_UNIQUE', 'POST_IMPRESSIONS_UNIQUE', 'POST_IMPRESSIONS_VIRAL_UNIQUE', 'POST_VIDEO_AVG_TIME_WATCHED', 'POST_VIDEO_COMPLETE_VIEWS_ORGANIC', 'POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE', 'POST_VIDEO_COMPLETE_VIEWS_PAID', 'POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE', 'POST_VIDEO_LENGTH', 'POST_VIDEO_VIEW_TIME', 'POST_VIDEO_VIEW_TIME_ORGANIC', 'POST_VIDEO_VIEWS_15S', 'POST_VIDEO_VIEWS_ORGANIC', 'POST_VIDEO_VIEWS_ORGANIC_UNIQUE', 'POST_VIDEO_VIEWS_PAID', 'POST_VIDEO_VIEWS_PAID_UNIQUE', 'POST_VIDEO_VIEWS_SOUND_ON', 'POST_REACTIONS_LIKE_TOTAL', 'POST_REACTIONS_LOVE_TOTAL', 'POST_REACTIONS_WOW_TOTAL', 'POST_REACTIONS_HAHA_TOTAL', 'POST_REACTIONS_SORRY_TOTAL', 'POST_REACTIONS_ANGER_TOTAL', 'PAGE_FOLLOWS', 'PAGE_MEDIA_VIEW', 'POST_MEDIA_VIEW')"));
		}

		return params;
	}
	
}
