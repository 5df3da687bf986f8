package BrateVia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs EXEC name @param = value, …: the procedure's .rsb script (the Location folder's, else a built-in one named
 * in procedures.txt) runs with the parameters as its inputs; its attrs are the columns of the rows it gives.
 * The procedures' ops are registered here.
 */
public class ProcedureExecutor
{
	static
	{
		ScriptEngine.register("facebookadoCreateAdInsightsReport", ReportOperation::new);
		ScriptEngine.register("facebookadoCreateInsightSchema", "BrateVia.InsightSchemaGenerator");
		ScriptEngine.register("facebookadoAddCustomAudienceUsers", "BrateVia.CustomAudienceUserUploader");
		ScriptEngine.register("facebookadoGetOAuthAuthorizationURL", "BrateVia.FacebookAdsOAuth");
		ScriptEngine.register("facebookadoGetOAuthAccessToken", "BrateVia.FacebookOAuth");
		ScriptEngine.register("facebookadoResetOAuth", ResetOAuth::new);
	}

	/** The rows of the procedure (none with metadataOnly: its columns only). */
	public static RowSource execute(SqlQuery query, DatabaseConnection connection, boolean metadataOnly) throws AdsConfigException
	{
		ExecuteStatement exec = (ExecuteStatement) query.getStatement();
		Schema procedure = find(exec.getProcedureName(), connection);
		FieldList inputs = new FieldList();
		for (Expression e : exec.getExpressions())
		{
			AbstractValue value = e instanceof NamedExpression ? ((NamedExpression) e).getTypeInfo() : null;
			ReportColumn input = procedure.getInput(e.getName());
			String text = value == null ? null : value.getValueType().asString(null);
			if (text != null) inputs.set(input != null ? input.getName() : e.getName(), text);
		}
		for (ReportColumn input : procedure.getInputs())
		{
			if (StringUtils.toBoolean(input.getProperty("required"), false) && StringUtils.isEmpty(inputs.get(input.getName()))
					&& input.getProperty("default") == null)
				throw ErrorFactory.create(ErrorCategory.STMT, "The procedure {0} needs the parameter {1}.", procedure.getName(), input.getName());
		}
		ReportColumn[] columns = procedure.getColumns();
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		if (!metadataOnly)
		{
			Map<String, Object> objects = new HashMap<String, Object>();
			objects.put("connection", connection);
			objects.put("query", query);
			objects.put("parameters", new QueryParameters(query.getParameters()));
			for (FieldList row : ScriptEngine.run(procedure, inputs, objects))
			{
				Vector<Object> values = new Vector<Object>();
				for (ReportColumn c : columns) values.add(QueryExecutor.typed(row.get(c.getName()), c.getType()));
				data.add(values);
			}
		}
		return new InMemoryResult(connection, query).setData(columns, data).build();
	}

	/** The procedure's definition: its script in the Location folder, else the built-in one; an error if none. */
	public static Schema find(String name, ConnectionConfig connection) throws AdsConfigException
	{
		try
		{
			String location = connection.get("Location");
			File[] files = StringUtils.isEmpty(location) ? null : new File(location).listFiles((dir, n) -> n.equalsIgnoreCase(name + ".rsb"));
			if (files != null && files.length > 0) return ScriptEngine.parse(Files.readAllBytes(files[0].toPath()), name);
			try (InputStream list = ScriptEngine.class.getResourceAsStream(ScriptEngine.RESOURCE_FOLDER + "procedures.txt"))
			{
				for (String n : list == null ? new String[0] : new String(list.readAllBytes(), StandardCharsets.UTF_8).split("\\R"))
				{
					if (!n.trim().equalsIgnoreCase(name)) continue;
					try (InputStream in = ScriptEngine.class.getResourceAsStream(ScriptEngine.RESOURCE_FOLDER + n.trim() + ".rsb"))
					{
						return ScriptEngine.parse(in.readAllBytes(), n.trim());
					}
				}
			}
		}
		catch (IOException e)
		{
			throw ErrorFactory.createWithCause(ErrorCategory.CORE, "Cannot read the script of the procedure {0}.", e, name);
		}
		throw ErrorFactory.create(ErrorCategory.STMT, "The procedure {0} does not exist.", name);
	}

	/**
	 * CreateAdInsightsReport's op: AdInsightsReport, in a context whose params (getParams) are the report view's
	 * own, apart from the procedure's inputs, so that the view sets only what its op reads.
	 */
	static class ReportOperation implements Executable
	{
		public String configureSensitiveAttributes() { return ""; }

		@Override
		public void execute(JobContext context) throws AdsConfigException
		{
			final FieldList params = new FieldList();
			ApiJob job = new ApiJob(context, context.getInputs())
			{
				@Override
				public FieldList getParams() { return params; }
			};
			job.setOperation(context.operation);
			new AdInsightsReport().run(job);
			job.flushResults();
		}
	}

	/** The op of ResetOAuth: a CredentialsResetHandler run over the connection, with the ResetScope input. */
	static class ResetOAuth implements Executable
	{
		public String configureSensitiveAttributes() { return ""; }

		@Override
		public void execute(JobContext context) throws AdsConfigException
		{
			DatabaseConnection settings = (DatabaseConnection) context.getConnection();
			CredentialsResetHandler reset = new CredentialsResetHandler();
			try
			{
				reset.setConnection(settings, false);
				reset.context.getOAuthSettings().setResetScope(context.getInput("ResetScope"));
				reset.setRequest(new SettingsRequest(settings, (SqlQuery) context.getObject("query")));
				reset.prepare();
				reset.execute();
			}
			catch (AdsConfigException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw ErrorFactory.create(e, ErrorCategory.DATA_SOURCE);
			}
			context.setOutput("Success", "true");
		}
	}

	/** The connection's settings as the request of a CredentialsResetHandler, which reads the OAuth client off it. */
	static class SettingsRequest extends DatabaseConnection implements QueryRequest
	{
		private final SqlQuery query;

		SettingsRequest(DatabaseConnection settings, SqlQuery query)
		{
			super(settings.getProperties());
			setOAuth(settings.getOAuth());
			this.query = query;
		}

		public ParsedStatement getDefinition() { return query; }

		@Override
		public SettingsRequest clone() { return new SettingsRequest(this, query); }
	}
}
