package BrateVia;

/** A keyword that a visitor (the running script) runs. */
public interface KeywordVisitable
{
	void accept(KeywordVisitor visitor) throws ApiException;
}
