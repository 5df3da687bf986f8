package BrateVia;

/** A connection-property table: 19 strings a property (name, display name, type, default, choices, description, required, category, visible, …). */
public interface PropertyMetadataProvider
{
	String[] getMetadata();
}
