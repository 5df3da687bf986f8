package BrateVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Uploads a local photo or video (input Source, MediaType photos or videos) to {Target|me}/{MediaType}
 * as multipart/form-data with the inputs published, title, description and caption; writes the
 * response (the new media's id) as its row.
 */
public class FacebookMediaUploader extends JsonPagedDataHandler implements Executable
{
	private static final String[] VIDEO_TYPES = { ".mp4", ".mov", ".avi", ".wmv", ".mkv", ".m4v", ".3gp", ".webm" };

	/** "videos" or "photos" for a local file, else "notlocalmedia". */
	public static String mediaTypeOf(String source)
	{
		if (StringUtils.isEmpty(source) || !Files.isRegularFile(Paths.get(source))) return "notlocalmedia";
		for (String type : VIDEO_TYPES)
		{
			if (StringUtils.endsWith(source, type, true)) return "videos";
		}
		return "photos";
	}

	@Override
	public String configureSensitiveAttributes()
	{
		return "";
	}

	@Override
	public void buildRequest(JobContext context) throws AdsConfigException
	{
		this.context = context;
		FieldList request = context.getParameters();
		String source = requireParam("Source", request, "upload");
		String boundary = "----BrateVia" + Long.toHexString(System.nanoTime());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try
		{
			for (String name : new String[] { "published", "title", "description", "caption" })
			{
				if (!StringUtils.isEmpty(request.get(name))) part(body, boundary, "name=\"" + name + "\"", StringUtils.toBytes(request.get(name)));
			}
			part(body, boundary, "name=\"source\"; filename=\"" + Paths.get(source).getFileName() + "\"", Files.readAllBytes(Paths.get(source)));
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw ExceptionFactory.createWithCause(ErrorCategory.DATA_SOURCE, "Unable to read the media file {0}: {1}", e, source, e.getMessage());
		}
		String url = getApiBase(context.getConnection()) + StringUtils.orDefault(request.get("Target"), "me") + "/" + request.get("MediaType");
		HttpRequest http = new HttpRequest(context.getSettings(), ParamUtil.getProxySettings(context));
		http.setUrl(addAuthParams(request, url));
		http.setContentType("multipart/form-data; boundary=" + boundary);
		postBody = body.toByteArray();
		request.set("Method", "POST");
		execute(request, http, null);
		uploadMedia("/json");
		processResult(context, false);
	}

	private static void part(ByteArrayOutputStream body, String boundary, String disposition, byte[] content) throws IOException
	{
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}
}
