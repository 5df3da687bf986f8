package BrateVia;

/** ConfigKey under the name FacebookBaseQuery uses. */
public class ConnectionOption extends ConfigKey
{
	protected ConnectionOption(String name)
	{
		super(name);
	}
}
