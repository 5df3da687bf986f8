package BrateVia;

/** The configuration of the driver behind a connection, set up when the connection opens. */
public class DriverConfig
{
	protected final ConnectionConfig connection;
	protected Options options;

	public DriverConfig(ConnectionConfig con)
	{
		this.connection = con;
	}

	public String getDriverName()
	{
		return "FacebookAds";
	}

	/** Runs the driver's set-up once the connection is open. */
	public void connect() throws Exception
	{
		if (!StringUtils.isEmpty(connection.get("Logfile"))) ConnectionLog.setLogger(new FileConnectionLog(connection.get("Logfile")));
		afterConnect(false);
	}

	protected void afterConnect(boolean isInstall) throws Exception
	{
		this.options = createOptions();
	}

	protected Options createOptions()
	{
		return new Options();
	}

	public boolean isEnabled()
	{
		return options != null && options.enabled;
	}

	/** Options of the driver; enabled when the driver's own set-up has turned them on. */
	public static class Options
	{
		public boolean enabled;
	}
}
