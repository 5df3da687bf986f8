package BrateVia;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Uploads a local photo or video (input Source, MediaType photos or videos) to {Target|me}/{MediaType}: a
 * RemoteJsonRequest whose body is the file as multipart/form-data, with the inputs published, title, description
 * and caption in the query; the response (the new media's id) is its row.
 */
public class FacebookMediaUploader extends RemoteJsonRequest implements Executable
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
		FieldList request = context.getInputs();
		Path source = Paths.get(requireParam("Source", request, "upload"));
		UrlBuilder url = new UrlBuilder(buildBaseUrl(request) + StringUtils.orDefault(request.get("Target"), "me") + "/" + request.get("MediaType") + "?");
		for (String name : new String[] { "published", "title", "description", "caption" })
		{
			if (!StringUtils.isEmpty(request.get(name))) url.addParameter(name, request.get(name));
		}
		multipartEncoder = new MultipartEncoder(multipartBoundary);
		try
		{
			multipartEncoder.addFile("source", source.getFileName().toString(), Files.readAllBytes(source));
		}
		catch (IOException e)
		{
			throw ExceptionFactory.createWithCause(ErrorCategory.DATA_SOURCE, "Unable to read the media file {0}: {1}", e, source, e.getMessage());
		}
		rawBody = multipartEncoder.getBody();
		contentType = "multipart/form-data";
		executeRequest(context, url.toString());
	}
}
