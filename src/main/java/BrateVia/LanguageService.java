package BrateVia;

/** The script language's items as a context serves them: "_connection" is the connection's settings, read and written through. */
public class LanguageService
{
	private final RequestContext context;

	public LanguageService(RequestContext context)
	{
		this.context = context;
	}

	/** The item of the name; "_connection" writes its values to the connection, other items are the inputs. */
	public FieldList getParams(String name)
	{
		final ConnectionConfig connection = context.getConnection();
		if (!"_connection".equalsIgnoreCase(name) || connection == null) return context.getInputs();
		FieldList settings = new FieldList()
		{
			@Override
			public void set(String key, String value)
			{
				super.set(key, value);
				connection.set(key, value);
			}
		};
		settings.load(connection);
		return settings;
	}
}
