package BrateVia;

/** Builds a URL by adding query parameters to a base; values are URL-encoded unless told not to. */
public class UrlBuilder
{
	private final StringBuilder url;
	private boolean encodeValues = true;

	public UrlBuilder(String base)
	{
		url = new StringBuilder(base);
	}

	public void setEncodeValues(boolean encode)
	{
		encodeValues = encode;
	}

	public void addParameter(String name, String value)
	{
		char last = url.length() == 0 ? '?' : url.charAt(url.length() - 1);
		if (last != '?' && last != '&') url.append(url.indexOf("?") < 0 ? '?' : '&');
		url.append(StringUtils.urlEncode(name)).append('=').append(encodeValues ? StringUtils.urlEncode(value) : value);
	}

	public void addParam(String name, String value)
	{
		addParameter(name, value);
	}

	@Override
	public String toString()
	{
		return url.toString();
	}
}
