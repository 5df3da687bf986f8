package BrateVia;

/**
 * A node of a parsed document, as XmlElement reads the navigator's children.
 */
public interface DocumentNode
{
	String getName();

	String getText();
}
