/*
 * Runs one HTTP exchange for an HttpRequest. send opens the connection, through the request's
 * proxy if it has one, and writes the body when there is one. It then reads the status and
 * headers, reporting each to the listener, and reads the body. The body is gzip- or
 * deflate-decoded when the response says so, and kept as UTF-8 text for getResponse and getBody.
 * Any failure becomes one data-source error.
 */
package BrateVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange of a request: sends it with a method and an optional body, and reads the
 * status, headers (names in lower case) and body, decoding a gzip or deflate Content-Encoding.
 * HttpCall and PostRequest are the same type.
 */
public class HttpConnection
{
	protected final HttpRequest request;
	private HttpEventListener listener;
	/**
	 * The body from setPostData or setPostText; null means there is none, and it is sent only when
	 * the request allows a body.
	 */
	private byte[] body;
	private int status;
	private String response;
	/**
	 * Header names are stored in lower case, and a header repeated in the response has its values
	 * joined with commas. send adds to this table and never clears it.
	 */
	private final Hashtable<String, String> headers = new Hashtable<String, String>();
	/**
	 * The connection from the last send, kept so that close can disconnect it.
	 */
	private HttpURLConnection http;

	public HttpConnection(HttpRequest request)
	{
		this.request = request;
	}

	public void setListener(HttpEventListener listener) { this.listener = listener; }
	public void setPostData(byte[] data) { body = data; }
	public void setPostText(String text) { body = StringUtils.toBytes(text); }
	public void setBody(String text) { setPostText(text); }
	public void setBody(byte[] data) { setPostData(data); }
	public void setBodyText(String text) { setPostText(text); }
	/** POST for a post request or one with a body to send, else GET. */
	public String getMethod() { return request.isPostMethod() || body != null && request.isSendBody() ? "POST" : "GET"; }
	public int getStatus() { return status; }
	public String getResponse() { return response; }
	public String getBody() { return response; }
	public Hashtable<String, String> getResponseHeaders() { return headers; }

	/** Sends the request and returns the response body, whatever its status. */
	public String send(String method) throws AdsConfigException
	{
		try
		{
			URL url = new URL(request.getUrl());
			if (request.isSecure() && !"https".equalsIgnoreCase(url.getProtocol()) && !java.net.InetAddress.getByName(url.getHost()).isLoopbackAddress())
				throw new IOException("a request with credentials is sent over HTTPS only");
			http = (HttpURLConnection) (request.getProxy() != null ? url.openConnection(request.getProxy()) : url.openConnection());
			http.setRequestMethod(method);
			// getTimeout is in milliseconds, and 0 means no limit for both connecting and reading.
			http.setConnectTimeout(request.getTimeout());
			http.setReadTimeout(request.getTimeout());
			// Compressed responses are requested, which is why the body is decoded further down.
			http.setRequestProperty("Accept-Encoding", "gzip, deflate");
			// Uses the same test as the body branch of getMethod: a body is written only when
			// there is one and the request allows it.
			if (body != null && request.isSendBody())
			{
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", StringUtils.orDefault(request.getContentType(), "application/x-www-form-urlencoded"));
				try (OutputStream out = http.getOutputStream())
				{
					out.write(body);
				}
			}
			// getResponseCode sends the request if it has not been sent yet, and throws
			// IOException when the server can't be reached.
			status = http.getResponseCode();
			if (listener != null) listener.onStatus("HTTP/1.1", status, http.getResponseMessage());
			for (Map.Entry<String, List<String>> h : http.getHeaderFields().entrySet())
			{
				// getHeaderFields returns the status line under a null key, so it is skipped here.
				if (h.getKey() == null) continue;
				String value = String.join(",", h.getValue());
				headers.put(h.getKey().toLowerCase(), value);
				if (listener != null) listener.onHeader(h.getKey(), value);
			}
			// Error statuses deliver their body on getErrorStream, and getInputStream would throw
			// for them. A null error stream is turned into an empty body by read.
			byte[] data = read(status >= 400 ? http.getErrorStream() : http.getInputStream());
			String encoding = headers.get("content-encoding");
			if (encoding != null && data.length > 0)
			{
				ContentDecoder decoder = new ContentDecoder();
				decoder.setContentEncoding(encoding.trim().toLowerCase());
				// If the decoder reports no encoding after being set, the bytes are kept as they
				// are.
				if (decoder.getContentEncoding() != null)
				{
					// decode returning false means the compressed data ended early.
					if (!decoder.decode(data, 0, data.length)) throw new IOException("The " + encoding + " response is cut short.");
					data = decoder.getDecodedData();
				}
			}
			// The body is always read as UTF-8, whatever charset Content-Type names.
			response = new String(data, StandardCharsets.UTF_8);
			return response;
		}
		catch (IOException | RuntimeException e)
		{
			// I/O and runtime failures both become one error that names the method and the URL
			// with its query string cut off.
			throw ExceptionFactory.createWithCause(ErrorCategory.DATA_SOURCE, "HTTP {0} {1} failed: {2}", e, method, String.valueOf(request.getUrl()).split("\\?")[0], StringUtils.getMessage(e));
		}
	}

	private static byte[] read(InputStream in) throws IOException
	{
		// getErrorStream can return null.
		if (in == null) return new byte[0];
		try (InputStream s = in)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			s.transferTo(out);
			return out.toByteArray();
		}
	}

	public void close()
	{
		// Calling close before send does nothing.
		if (http != null) http.disconnect();
	}
}
