package BrateVia;

/** HttpConnection under the name some callers use. */
public class PostRequest extends HttpConnection
{
	public PostRequest(HttpRequest request)
	{
		super(request);
	}
}
