/*
 * Resolves a value by returning it unchanged and ignoring args; null stays null.
 */
package BrateVia;

public class PassThroughResolver extends BaseResolver implements Resolver {
	@Override
	public String resolve(String value, String[] args) throws AdsConfigException {
		if (value == null) {
			return null;
		}
		return value;
	}
}
