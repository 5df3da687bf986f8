package BrateVia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Writes the scripts that procedures make (CreateAdInsightsReport, CreateInsightSchema): the text in UTF-8 to the
 * file, making its folder. Mode 1 keeps a file that exists (an error), 2 replaces it; append adds to the file.
 */
public class ReportFileWriter
{
	public static void write(RequestContext context, String text, String file, int mode, boolean append) throws AdsConfigException
	{
		Path path = Paths.get(file);
		try
		{
			if (mode == 1 && !append && Files.exists(path)) throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The file {0} exists already.", file);
			if (path.toAbsolutePath().getParent() != null) Files.createDirectories(path.toAbsolutePath().getParent());
			Files.write(path, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
					append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
		}
		catch (IOException e)
		{
			throw ErrorFactory.createWithCause(ErrorCategory.DATA_SOURCE, "Cannot write {0}: {1}", e, file, e.getMessage());
		}
	}

	public static void writeFile(RequestContext context, String text, String file, int mode, boolean append) throws AdsConfigException
	{
		write(context, text, file, mode, append);
	}
}
