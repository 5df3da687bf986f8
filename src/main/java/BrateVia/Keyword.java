package BrateVia;

/** The names a keyword goes by (TagNames for keywords): resolve gives the name a spec is written with, else the first. */
public class Keyword extends TagNames
{
	public Keyword(String... names)
	{
		super(names);
	}
}
