package BrateVia;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * What an HTTP request is sent with: its URL, content type, and the connection's settings
 * (Timeout in seconds; ProxyServer and ProxyPort). TransferRequest is the same type.
 */
public class HttpRequest
{
	protected final RequestParams settings;
	protected final RequestParams proxy;
	private String url;
	private String contentType;
	private boolean rawResponse;
	private boolean sendBody = true;

	public HttpRequest(RequestParams settings, RequestParams proxy)
	{
		this.settings = settings != null ? settings : new FieldList();
		this.proxy = proxy != null ? proxy : new FieldList();
	}

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	/** The response is handed back as its text, not read into an item. */
	public void setRawResponse(boolean raw) { rawResponse = raw; }
	public boolean isRawResponse() { return rawResponse; }
	/** Whether a body given to the request is sent (it is unless set false). */
	public void setSendBody(boolean send) { sendBody = send; }
	public boolean isSendBody() { return sendBody; }

	private boolean postMethod, secure;
	/** The request is a POST whether or not it has a body. */
	public void setPostMethod(boolean post) { postMethod = post; }
	public boolean isPostMethod() { return postMethod; }
	/** The request carries credentials (a client secret, tokens): it is sent over HTTPS only, or to a loopback address (a local stand-in). */
	public void setSecure(boolean secure) { this.secure = secure; }
	public boolean isSecure() { return secure; }
	public void setBodyAllowed(boolean allowed) { setSendBody(allowed); }

	/** Milliseconds to wait for the server; 0 waits for ever. */
	public int getTimeout()
	{
		return Math.max(0, StringUtils.parseInt(settings.get("Timeout"), 60)) * 1000;
	}

	public Proxy getProxy()
	{
		String server = proxy.get("ProxyServer");
		if (StringUtils.isEmpty(server)) return null;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server, StringUtils.parseInt(proxy.get("ProxyPort"), 80)));
	}
}
