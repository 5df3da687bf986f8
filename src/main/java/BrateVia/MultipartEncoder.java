package BrateVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A multipart/form-data body: fields and files, each a part between the boundary's lines. */
public class MultipartEncoder
{
	private final String boundary;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	public MultipartEncoder(String boundary)
	{
		this.boundary = boundary;
	}

	public void addField(String name, String value)
	{
		part("name=\"" + name + "\"", null, StringUtils.toBytes(value));
	}

	public void addFile(String name, String fileName, byte[] content)
	{
		part("name=\"" + name + "\"; filename=\"" + fileName + "\"", "application/octet-stream", content);
	}

	private void part(String disposition, String type, byte[] content)
	{
		body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
				+ (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n").getBytes(StandardCharsets.UTF_8));
		body.writeBytes(content);
		body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	/** The body: the parts, then the closing boundary. */
	public byte[] getBody()
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.writeBytes(body.toByteArray());
		all.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return all.toByteArray();
	}

	/** The request's content type names the boundary. */
	public void apply(HttpRequest request)
	{
		request.setContentType("multipart/form-data; boundary=" + boundary);
	}
}
