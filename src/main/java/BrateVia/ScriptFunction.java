package BrateVia;

/**
 * A formatter of the script language, [attr | name(args)]: functionPath holds the values piped into it
 * (the attribute's values, or the one value the formatter before gave); parameters are its arguments.
 */
public interface ScriptFunction
{
	/**
	 * The returned string becomes the single piped value of the next formatter.
	 */
	String evaluate(String[] functionPath, String[] parameters) throws AdsConfigException;
}
