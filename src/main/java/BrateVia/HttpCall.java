package BrateVia;

/** HttpConnection under the name some callers use. */
public class HttpCall extends HttpConnection
{
	public HttpCall(HttpRequest request)
	{
		super(request);
	}
}
