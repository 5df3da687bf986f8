package BrateVia;

/** HttpRequest under the name some callers use. */
public class TransferRequest extends HttpRequest
{
	public TransferRequest(RequestParams settings, RequestParams proxy)
	{
		super(settings, proxy);
	}

	public void setPath(String url) { setUrl(url); }
}
