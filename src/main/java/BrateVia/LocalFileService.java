/*
 * Reads local files through java.io.File: modification times, read-only streams, a path's kind as
 * "dir", "file" or "" when missing, and folder listings matched against wildcard patterns.
 */
package BrateVia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** The FileService of the local file system; list matches names with * and ?. */
public class LocalFileService implements FileService
{
	public long lastModified(String path) throws IOException
	{
		File f = new File(path);
		// File.lastModified gives 0 for a missing path, so the check turns that case into a
		// FileNotFoundException.
		if (!f.exists()) throw new FileNotFoundException(path);
		return f.lastModified();
	}

	public InputStream open(String path, String mode, boolean append) throws IOException
	{
		if (!mode.startsWith("r")) throw new IOException("Only reading is supported: " + path);
		return new FileInputStream(path);
	}

	public String getType(String path, String filter)
	{
		File f = new File(path);
		return f.isDirectory() ? "dir" : f.exists() ? "file" : "";
	}

	public FileEntry[] list(String folder, String pattern, String filter)
	{
		// Dots are escaped, * becomes .* and ? becomes ., so "*.csv" becomes ".*\.csv"; matches
		// needs the whole name to fit, so "a.csv" is listed and "a.csv.bak" is not.
		String regex = pattern.replace(".", "\\.").replace("*", ".*").replace("?", ".");
		File[] files = new File(folder).listFiles((d, n) -> n.matches(regex));
		// listFiles gives null when the folder is not a directory or cannot be read, which yields
		// an empty array.
		FileEntry[] entries = new FileEntry[files == null ? 0 : files.length];
		for (int i = 0; i < entries.length; i++) entries[i] = new FileEntry(files[i].getName(), "", "", files[i].getPath(), files[i].isDirectory() ? 0x4000 : 0x1A4);
		return entries;
	}
}
