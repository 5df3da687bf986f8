/*
 * COS script function: parses the first parameter as a number and returns its cosine, in radians,
 * as a string; extra parameters are ignored.
 */
package BrateVia;

public class CosineFunction extends MathFunction implements ScriptFunction{

	public CosineFunction(){
	}
	
	@Override
	public String compute(String[] parameters) throws AdsConfigException{
		if(parameters.length < 1)
			throw ErrorFactory.create("COS", "You must set one parameter.", new Object[0]);
		double[]value = new double[1];
		if(!NumberParser.tryParse(parameters[0], value)) {
			throw NumberParser.invalidNumber("COS", parameters[0]);
		}
		// Example: "0" yields "1.0".
		return Math.cos(value[0]) + "";
	}
}
