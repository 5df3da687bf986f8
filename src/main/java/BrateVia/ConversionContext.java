package BrateVia;

/** InputSource under the name OverrideResultSet uses; DEFAULT reads text as UTF-8. */
public class ConversionContext extends InputSource
{
	public static final ConversionContext DEFAULT = new ConversionContext();

	public ConversionContext copy()
	{
		ConversionContext c = new ConversionContext();
		c.charset = charset;
		return c;
	}
}
