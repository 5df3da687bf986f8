/*
 * Posts a new object to a Graph-style endpoint. execute initializes the handler, optionally
 * authenticates as a page, loads columns and validates, then sets the request target, checks the
 * insert fields and builds the URL. buildQuery turns the parallel FieldName/Fieldvalue/FieldType
 * lists into a form-encoded body. send posts it and, when autoPaginate is on, parses the response
 * into results through addField. Some permission failures are swallowed, which ends the insert
 * without running the final execute step.
 */
package BrateVia;

public class InsertOperation extends JsonPagedDataHandler implements Operation, Executable {

	@Override
	public void execute(JobContext jobContext) throws AdsConfigException {
		// initialize must run first because the authentication, validation and target steps below
		// read the connection, context, query and request parameters it prepares.
		initialize(jobContext);
		if(GraphApiParams.isAuthenticateAsPage(this.connection)) {
			GraphApiParams.authenticatePage(this.context, this.connection, this.requestParams);
		}
		loadColumns();
		validate(this.context, this.connection);
		this.requestParams.set("Target", this.target);
		if ("adreportschedules".equals(jobContext.getProperty("relationtype")))	{
			this.requestParams.set("target", ParamUtil.getValue(this.query.getStatement().getProperties(), "accountid"));
		}
		else if ("feed".equals(jobContext.getProperty("relationtype"))) {
			// Feed inserts with no explicit target default to the current user, "me".
			if (StringUtils.isNullOrEmpty(this.target))
				this.requestParams.set("Target", "me");
		}
		if(buildUpdateParams(false)) {
			String relationType = jobContext.getProperty("RelationType");
			if(relationType.equals("comments")) {
				// flag marks an invalid comment insert: no FieldName entries at all, or none of
				// the five content fields named in the error message.
				boolean flag = false;
				if(this.requestParams.count("FieldName") < 1)
					flag = true;
				String[] fieldNames = StringUtils.getValues(this.requestParams, "FieldName");
				if(!StringUtils.contains(fieldNames, "Message", true) && !StringUtils.contains(fieldNames, "Attachment_Id", true) && !StringUtils.contains(fieldNames, "Source", true) && !StringUtils.contains(fieldNames, "Attachment_Share_Url", true) && !StringUtils.contains(fieldNames, "Attachment_Url", true))
					flag = true;
				if(flag)
					throw ApiErrors.create("Must specify at least one of the following for insert operation: Message, AttachmentId, AttachmentShareUrl, AttachmentUrl, Source.");
			}
			// Except for likes, every field needs a name, value and type, so the three counts must
			// match and be at least one.
			if(!relationType.equals("likes") && (this.requestParams.count("FieldName") != this.requestParams.count("Fieldvalue") || this.requestParams.count("Fieldvalue") != this.requestParams.count("FieldType") || this.requestParams.count("FieldName") < 1))
				throw ApiErrors.create("An invalid insert was attempted. Make sure that at least one writable field is specified in the insert.");
			this.dataPath = "/json";
			String url = getBaseUrl(this.requestParams);
			String requestTarget = this.requestParams.get("Target");
			// With target "me" and relation "feed" this appends "me/feed?" to the base URL.
			url = url + requestTarget + "/" + relationType + "?";
			this.queryString = buildQuery(this.requestParams, this.queryString);
			this.requestParams.set("opname", "InsertOperation");
			url = addAuthParams(this.requestParams, url);
			send(jobContext, url);
		}
	}

	/**
	 * The access-token check runs before the target check, so a missing token is reported first;
	 * targetrequired defaults to false when absent or unparsable.
	 */
	protected void validate(JobContext jobContext, ApiRequest apiRequest) throws AdsConfigException {
		boolean targetRequired = false;
		if(!StringUtils.isNullOrEmpty(jobContext.getProperty("targetrequired")))
			targetRequired = StringUtils.parseBoolean(jobContext.getProperty("targetrequired"), false);
		String requestTarget = GraphApiParams.getTarget(this.connection, this.query.getStatement());
		// When the statement yields no target, the context's defaulttarget is used for the
		// required-target check.
		if (StringUtils.isNullOrEmpty(requestTarget) && !StringUtils.isNullOrEmpty(jobContext.getProperty("defaulttarget")))
			requestTarget = jobContext.getProperty("defaulttarget");
		if(StringUtils.isNullOrEmpty(GraphApiParams.getOAuthAccessToken(apiRequest)))
			throw ApiErrors.createWithCode(ErrorCategory.OAUTH, 196611, "The OAuth Access Token must be specified to perform this operation.");
		if (targetRequired && StringUtils.isNullOrEmpty(requestTarget)) {
			throw ApiErrors.create("A target must be specified to perform this operation.");
		}
		else if ("adreportschedules".equals(jobContext.getProperty("relationtype")))	{
			if (StringUtils.isNullOrEmpty(ParamUtil.getValue(this.query.getStatement().getProperties(), "accountid")))
				throw ApiErrors.create("You must specify an AdAccountId to schedule a report.");
		}
	}

	/**
	 * Builds name=value pairs from index 0 up to the FieldName count, lowercasing names and
	 * URL-encoding both parts; the & separator goes only between pairs, so Message="hi" and
	 * Link="x" give "message=hi&link=x".
	 */
	public String buildQuery(FieldList fieldList, String initialQuery) throws AdsConfigException {
		String queryString = initialQuery;
		for(int i = 0; i < fieldList.count("FieldName"); i++) {
			String fieldName = fieldList.getAt("FieldName", i);
			String fieldDataType = fieldList.getAt("FieldType", i);
			String fieldValue = fieldList.getAt("Fieldvalue", i);
			// Date and datetime values are converted to ISO 8601 text before encoding.
			if(fieldDataType.equals("date") || fieldDataType.equals("datetime"))
				fieldValue = toIso8601(fieldValue);
			if(i > 0)
				queryString = queryString + "&";
			queryString = queryString + StringUtils.urlEncode(fieldName.toLowerCase()) + "=" + StringUtils.urlEncode(fieldValue);
		}
		return queryString;
	}

	@Override
	public void addField(FieldList fieldList) throws AdsConfigException {
		this.results.add(fieldList);
	}

	protected void send(JobContext jobContext, String url) throws AdsConfigException {
		HttpRequest httpRequest = new HttpRequest(this.requestParams, ParamUtil.getRequestSettings(jobContext));
		httpRequest.setSendBody(true);
		// An empty contentType falls back to form encoding, matching the body buildQuery produces.
		if (!StringUtils.isNullOrEmpty(this.contentType))
			httpRequest.setContentType(this.contentType);
		else
			httpRequest.setContentType("application/x-www-form-urlencoded");
		httpRequest.setUrl(url);
		this.requestParams.set("Method", "POST");
		try {
			this.responseBody = execute(this.requestParams, httpRequest, this.queryString);
			if(this.autoPaginate) {
				// CustomConversions responses keep their rows under a nested path, so parsing
				// starts there instead of at the root.
				if(StringUtils.equalsIgnoreCase(this.query.getStatement().getTableName(), "CustomConversions"))
					this.dataPath = "/json/data[0]/customconversions/data";
				else
					this.dataPath = "/json";
				processResult(jobContext, true);
			}
		} catch(Exception exception) {
			// The URL-ownership error is always rethrown, even when it would otherwise count as an
			// ignorable permission error.
			if(StringUtils.containsText(StringUtils.getErrorMessage(exception), "Only owners of the URL have the ability to specify", true)) {
				throw exception;
			} else {
				if (!isIgnorablePermissionError(this.requestParams, exception))
					throw exception;
				// Returning here skips the final execute(true) call.
				return;
			}
		}
		execute(true);
	}

	@Override
	public String configureSensitiveAttributes() {
		return "";
	}


	/**
	 * Body text built by buildQuery in execute and sent by send.
	 */
	protected String queryString = "";
	protected final String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
	protected String contentType = "";
	/**
	 * When true, send parses the response through processResult into results.
	 */
	protected boolean autoPaginate = true;
}
