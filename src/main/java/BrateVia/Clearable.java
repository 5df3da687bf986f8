package BrateVia;

/** A cached value that lets go of what it holds when its cache is cleared. */
public interface Clearable
{
	void clear();
}
