package BrateVia;

/** Something that carries named header values, such as a column's extra properties. */
public interface HeaderSource
{
	String[] getHeaderNames();
	String getHeaderValue(String name);
}
