package BrateVia;

/** Resolves a value, with arguments, into the value to use. */
public interface Resolver {
	public abstract String resolve(String value, String[] args) throws AdsConfigException;
}
