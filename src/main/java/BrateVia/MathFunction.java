package BrateVia;

/** A numeric formatter: compute gets the value piped in, then the formatter's arguments. */
public abstract class MathFunction implements ScriptFunction
{
	public abstract String compute(String[] parameters) throws AdsConfigException;

	@Override
	public String evaluate(String[] functionPath, String[] parameters) throws AdsConfigException
	{
		if (functionPath.length == 0) return compute(parameters);
		String[] all = new String[parameters.length + 1];
		all[0] = functionPath[0];
		System.arraycopy(parameters, 0, all, 1, parameters.length);
		return compute(all);
	}
}
