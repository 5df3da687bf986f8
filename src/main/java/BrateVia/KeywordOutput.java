package BrateVia;

/** The item a keyword fills with its evaluated attributes; it takes the values of its parent it does not set. */
public interface KeywordOutput
{
	void put(String name, String value);

	void setParent(KeywordOutput parent);
}
