package BrateVia;

/**
 * The write of UPDATE, and the base of UpsertOperation. prepareRequest finds the id of the object
 * written (the filter: the key the WHERE gives); the object gets the statement's values by POST {id},
 * which the Graph API answers with {"success":true}; finishRequest then records how it went
 * (succeeded, the response, the status) before the rows are written. With no filter (an UPSERT
 * without its key) the write is an insert (InsertOperation). Columns the table does not mark
 * other:canupdate are refused in an UPDATE; read-only columns are left out of an UPSERT.
 */
public class OperationBase extends InsertOperation
{
	/** Kinds of write (setStatus); UpsertOperation gives 8, an UPSERT. */
	public static final int INSERT = 1, UPDATE = 2;

	protected Schema table;
	protected String filter;
	protected boolean succeeded;
	protected HttpConnection response;
	protected int status;
	private String keyColumn = "Id";
	private String keyValue;

	@Override
	public void execute(JobContext jobContext) throws AdsConfigException
	{
		initialize(jobContext);
		loadColumns();
		table = ParamUtil.getTableInfo(jobContext, query.getStatement().getTableName(), true);
		try
		{
			prepareRequest();
		}
		catch (AdsConfigException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
		}
		if (filter == null)
		{
			super.execute(jobContext);
			return;
		}
		if (GraphApiParams.isAuthenticateAsPage(connection))
			GraphApiParams.authenticatePage(context, connection, requestParams);
		if (!buildUpdateParams(query.getType() == StatementType.UPDATE))
			return;
		if (requestParams.count("FieldName") < 1)
			throw ApiErrors.create("An invalid update was attempted. Make sure that at least one writable field is specified in the update.");
		extraParams.put("id", filter);
		queryString = buildQuery(requestParams, queryString);
		requestParams.set("opname", getClass().getSimpleName());
		send(jobContext, addAuthParams(requestParams, getBaseUrl(requestParams) + StringUtils.urlEncode(filter) + "?"));
	}

	/** The request went out: finishRequest runs before the rows are written. */
	@Override
	protected void execute(boolean returnAffectedRows) throws AdsConfigException
	{
		response = httpConnection;
		try
		{
			finishRequest();
		}
		catch (AdsConfigException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
		}
		super.execute(returnAffectedRows);
	}

	/** An UPDATE writes the object its key names; an error without it. */
	public void prepareRequest() throws Exception
	{
		prepareFilter();
		if (!hasFilter())
			throw ApiErrors.create(ErrorCategory.DATA_SOURCE, 393218, "The column {0} must be specified.", keyColumn);
		filter = buildFilter();
	}

	public void finishRequest() throws Exception
	{
		succeeded = response != null && response.getStatus() < 400;
		if (succeeded)
			setStatus(filter == null ? INSERT : UPDATE, filter == null ? "INSERT" : "UPDATE");
	}

	/** Finds the key's value: the WHERE's key = value, else the value the statement gives the key column. */
	protected void prepareFilter() throws AdsConfigException
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.isKey(i))
			{
				keyColumn = columns.getName(i);
				break;
			}
		}
		BaseStatement statement = query.getStatement();
		keyValue = ParamUtil.getKeyValue(statement.getCriteria(), keyColumn);
		if (StringUtils.isEmpty(keyValue))
			keyValue = ParamUtil.findValue(statement.getExpressions(), keyColumn);
	}

	protected boolean hasFilter()
	{
		return !StringUtils.isEmpty(keyValue);
	}

	/** The id of the object written. */
	protected String buildFilter()
	{
		return keyValue;
	}

	/** The kind of write done (INSERT, UPDATE, UPSERT): the rows written from now on carry its name as @status. */
	protected void setStatus(int status, String name)
	{
		this.status = status;
		context.setOutputProperty("@status", name);
	}

	/** Whether the rows of a batch go out together; each write here is a request of its own. */
	protected boolean usesBatchMode()
	{
		return false;
	}
}
