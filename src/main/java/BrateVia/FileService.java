package BrateVia;

import java.io.IOException;
import java.io.InputStream;

/** The files a script reads: times, contents, types ("dir", "file"; "" when missing) and folder listings. */
public interface FileService
{
	long lastModified(String path) throws IOException;

	InputStream open(String path, String mode, boolean append) throws IOException;

	String getType(String path, String filter) throws IOException;

	FileEntry[] list(String folder, String pattern, String filter) throws IOException;
}
