package BrateVia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** What the driver's provider supports; current is the driver's own. */
public class ProviderSettings
{
	/** The script-based provider: a table's script is found by the table's name. */
	public static final ProviderSettings current = new ProviderSettings(ConfigKey.SupportsMetadataTableExactFilter, ConfigKey.SortTables,
			ConfigKey.ExpandAsteriskColumn);

	private final Set<ConfigKey> enabled;

	public ProviderSettings(ConfigKey... enabled)
	{
		this.enabled = new HashSet<ConfigKey>(Arrays.asList(enabled));
	}

	/** Whether the provider has the feature; def when it does not say. */
	public boolean isEnabled(ConfigKey feature, boolean def)
	{
		return enabled.contains(feature) || def;
	}
}
