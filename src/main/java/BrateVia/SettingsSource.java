package BrateVia;

public abstract interface SettingsSource {
	public abstract String getName();

	public abstract String getDescription();

	public abstract String getNameFor(String key);

	public abstract String getHost();

	public abstract String getPort();

	public abstract String getPath();

	public abstract String getDescriptionFor(String key);

	public abstract String getUser();

	public abstract String getPassword();

	public abstract String getValueFor(String key);
}
