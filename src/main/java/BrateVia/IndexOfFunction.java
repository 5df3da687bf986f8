/*
 * Returns the 1-based position of the first functionPath entry equal to the first parameter, or -1
 * when none matches; null entries are skipped.
 */
package BrateVia;

public class IndexOfFunction implements ScriptFunction{
	
	public IndexOfFunction(){
	}
	
	@Override
	public String evaluate(String[] functionPath, String[] parameters) throws AdsConfigException{
		if(parameters.length < 1)
			throw new AdsConfigException(StringUtils.getClassName(this), "You must set one parameter.");
		
		for (int i = 0; i < functionPath.length; i++) {
			if ((functionPath[i] != null) && (functionPath[i].equals(parameters[0]))){
				// For example, path [a, b] with "b" gives 2.
				return StringUtils.fromInt(i+1);
			}
		}
		
		return StringUtils.fromInt(-1);
	}
}
