/*
 * Supplies connection settings as strings: name, description, host, port, path and credentials,
 * plus per-key lookups.
 */
package BrateVia;

public interface SettingsSource {
	public String getName();

	public String getDescription();

	public String getNameFor(String key);

	public String getHost();

	public String getPort();

	public String getPath();

	public String getDescriptionFor(String key);

	public String getUser();

	public String getPassword();

	public String getValueFor(String key);
}
