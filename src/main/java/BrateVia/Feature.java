package BrateVia;

/** ConfigKey under the name the provider's settings use. */
public class Feature extends ConfigKey
{
	protected Feature(String name)
	{
		super(name);
	}
}
