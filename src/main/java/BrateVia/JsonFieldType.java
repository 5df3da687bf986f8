package BrateVia;

/** The JSON type a JsonWriter writes a value as; RAW writes the value's text as JSON itself. */
public class JsonFieldType
{
	public static final int RAW = 0, STRING = 1, INTEGER = 2, FLOAT = 3, BOOLEAN = 4, NULL = 5;
}
