/*
 * Caches the output of the enclosing script element, either in a file named by a 'file' expression
 * or under a key built from a 'key' expression. The constructor checks the element's attributes
 * once, at parse time. On each run, process evaluates the expressions and then does one of two
 * things: it serves the cached copy to the context and sets the written flag, or it installs a
 * CacheOutputStream as the context's output filter to capture the script's output. commitOnSuccess
 * must follow the script run to store that captured output. A file cache's freshness is judged by
 * the script's timestamp, dependency timestamps or a duration in minutes.
 */
package BrateVia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class FeedCache implements ScriptElementHandler {
	/**
	 * Tag names this element is recognised under; the name resolved for the request becomes
	 * cacheName, which is used in every error message.
	 */
	static final TagName CACHE_TYPE = new TagName("cache",
			"rsb:cache",
			"api:cache",
			"arc:cache");
	private String cacheName = null;
	private CacheOutputStream cacheWriter = null;
	private String priority = "default";
	private ScriptNode request;
	private boolean written = false;
	/**
	 * Output format; the only accepted value, Rss, maps to 0.
	 */
	private int format = 0;
	/**
	 * True means cached content is replayed as XML feed items; process clears it for .rst and
	 * .aspx scripts that have an output stream, so raw bytes are copied instead.
	 */
	public boolean streamBytes = true;
	/**
	 * -1 means no duration was given; the constructor then requires a dependency when a file cache
	 * is used.
	 */
	long durationMinutes = -1;
	private ScriptExpression fileExpr = null;
	private ScriptExpression dependencyExpr = null;
	private ScriptExpression recurseDepExpr = null;
	private ScriptExpression keyExpr = null;
	private ScriptExpression updateExpr = null;
	private String cacheFile = null;
	private String tableName = null;
	private String cacheKey = null;
	private String scriptPath = null;

	public FeedCache(ScriptNode req) throws ScriptParseException {
		request = req;
		cacheName = CACHE_TYPE.resolve(request);
		scriptPath = request.source.path;
		ScriptValidator.validate(request.getParent());

		// Rejects a cache element whose parent is not a script type, since only script results can
		// be cached.
		if (!ScriptTags.SCRIPTS.contains(request.getParent().getType())) {
			throw new ScriptParseException(cacheName, "Only results of a script can be cached, "
					+ cacheName + " cannot be a child of "
					+ request.getParent().getName() + ".", request);
		}

		String key;
		Enumeration enumer = request.attributes.elements();
        
		for (int i = 0; enumer.hasMoreElements(); i += 1) {
			ScriptAttribute as = (ScriptAttribute) enumer.nextElement();
			key = as.getName();
			String value = as.getValue();
			
			if (key.equals("duration")) {
				try {
					// A non-numeric value such as '10m' makes parseInt fail and is reported as a
					// parse error.
					durationMinutes = Integer.parseInt(value);
				} catch (Exception e) {
					throw new ScriptParseException(
							cacheName,
							"Duration is specifed as number of minutes a feed may be cached before it is refreshed, '"
							+ value
							+ "' does not represent minutes.",
							request);
				}
			} else if (key.equals("file")) {
				fileExpr = new ScriptExpression(value, request);
			} else if (key.equals("key")) {
				keyExpr = new ScriptExpression(value, request);
			} else if (key.equals("update")) {
				updateExpr = new ScriptExpression(value, request);
			} else if (key.equals("priority")) {
				// Matching is case-insensitive, so 'High' and 'high' are handled alike.
				String val = value.toLowerCase();
				
				if (val.equals("low") || val.equals("belownormal") || val.equals("normal")
						|| val.equals("abovenormal") || val.equals("high") || val.equals("notremoveable")) {
					priority = val;
					throw new ScriptParseException(cacheName, "The Java version of the Feedline engine does not support cache priority.", request);
				}
				else {
					throw new ScriptParseException(
							cacheName,
							"Cache priority must be one of the following: Low, BelowNormal, Normal, AboveNormal, High, NotRemovable.",
							request);
				}
				
				
			} else if (key.equals("dependency")) {
				dependencyExpr = new ScriptExpression(value, request);
			} else if (key.startsWith("recursedep")) {
				recurseDepExpr = new ScriptExpression(value, request);
			} else if (key.equals("format")) {
				if (value.toLowerCase().equals("rss"))
					format = 0;
				else
					throw new ScriptParseException(cacheName, "Format must be one of the following: Rss.", request);
			} else if (key.equals("table")) {
				tableName = value;
			}
			 else {
				throw new ScriptParseException(cacheName, "Unknown attribute " + key + ".", request);
			} 
		}

		// A file cache needs an expiry rule, so it is rejected without a duration or dependency; a
		// key cache is not checked here.
		if (durationMinutes == -1 && dependencyExpr == null && fileExpr != null) {
			throw new ScriptParseException(getName(), "The 'duration' (in minutes) or dependency must be specified to use the file cache.", request);
		}

		// At least one storage target is required; when both are given, process uses the key.
		if (fileExpr == null && keyExpr == null) {
			throw new ScriptParseException(getName(), "Either a file or a key must be specified to cache contents.", request);
		}
	}

	/**
	 * Replay the cached nodes from the cache file to the context.
	 */
	public void replay(ExecutionContext context, Vector cachedNodeData) {
		// Replays only when nothing was served yet and process resolved a target; errors while
		// replaying are swallowed so the script result stands.
		if (!written && (cacheFile != null || cacheKey != null)) {
			try {
				if (cacheFile != null) {
					CacheReplay.replay(context, cachedNodeData, cacheFile);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Open the cache for a key-based entry.
	 */
	private void openCacheByKey(ExecutionContext context) throws AdsConfigException {
		Object cacheObj = null;
		
		if (cacheObj != null) {
			if (streamBytes) {
				try {
					Vector contentVector = (Vector) cacheObj;
					
					if (contentVector.size() > 0)
					{
						// The first element holds the feed header and the rest are items, which is
						// why the loop starts at 1.
						FeedItem header = (FeedItem) contentVector.elementAt(0);
						
						// write header first, then content
						context.getHeader().copyFrom(header, false);
						
						for (int i = 1; i < contentVector.size(); i += 1)
						{
							// The context's shared item is renamed and refilled for each entry
							// before it is added.
							context.getItem().setName("*");
							context.getItem().copyFrom((FeedItem) contentVector.elementAt(i), false);
							context.addItem(context.getItem());
						}
						
						written = true;
					}
				}
				catch (Exception e) {
					// ignore
				}
			} 
			else {
				try {
					byte[] bytes = (byte[]) cacheObj;
					context.getOutput().write(bytes);
					written = true;
				}
				catch (Exception e) {
					// ignore
				}
			}
		} 
		else if (!streamBytes) {
			// With nothing cached and raw output, the script's output is wrapped so it can be
			// stored under cacheKey with the duration, priority and dependency settings.
			try {
				String dep = null;
				
				if (dependencyExpr != null) {
					dep = dependencyExpr.evaluate(context);
				}
				
				boolean recur = false;
				if (recurseDepExpr != null && StringUtils.toBoolean(recurseDepExpr.evaluate(context), false)) 
				{
							recur = true;
				}
				
				CacheEntry cacheEntry = new CacheEntry(cacheKey, (int) durationMinutes, priority, dep, recur);
				CacheOutputStream enclosedWriter = new CacheOutputStream(context.getOutput(), cacheEntry, context);
				cacheWriter = enclosedWriter;
				// From here on the script's output passes through the cache writer, and
				// commitOnSuccess stores it.
				context.setOutputFilter(enclosedWriter);
			}
			catch (Exception e) {
				context.log.error("Could not open the cache file " + cacheFile + ".", e);
			}
		}
	}

	/**
	 * Process cache stream or write to cache file.
	 */
	@Override
	public void process(ExecutionContext context) throws AdsConfigException {
		// Decided on each run before anything is read, since it chooses between the XML and the
		// raw copy paths.
		if (scriptPath != null
				&& (scriptPath.endsWith(".rst") || scriptPath.endsWith(".aspx"))
				&& context.getOutput() != null) {
			streamBytes = false;
		}

		if (keyExpr != null) {
			// The key is prefixed with the global cache prefix, so key 'news' becomes that prefix
			// followed by '_news'.
			cacheKey = ScriptUtil.getCachePrefix()
					+ "_" + keyExpr.evaluate(context);
			openCacheByKey(context);
		} 
		else {
			String cacheFileName = fileExpr.evaluate(context);
			cacheFile = ScriptUtil.resolvePath(context, cacheFileName);
			FileService adapter = (FileService)
					context.getService("file.service");
			
			// One-element array used as an out parameter; isCacheValid stores the cache file's
			// last-modified time in it.
			long updateTime[] = new long[1];
			
			if (isCacheValid(context, updateTime, adapter)) {
				if (refreshCache(context, cacheFileName, updateTime[0])) {
					if (streamBytes) {
						copyCacheToXml(context, adapter);
					} else {
						copyCacheToOutput(context, adapter);
					}
				} else {
					written = true; // skip remaining operations
				}
	
			} 
			else if (!streamBytes) {
				try {
					CacheEntry cacheEntry = new CacheEntry(cacheFile, context);
					CacheOutputStream enclosedWriter = new CacheOutputStream(context.getOutput(), cacheEntry, context);
					cacheWriter = enclosedWriter;
					context.setOutputFilter(enclosedWriter);
				} 
				catch (Exception e) {
					context.log.error( "Could not open the cache file " + cacheFile + ".", e);
				}
			}
		}
	}

	/**
	 * Check whether the cache file can be used. Returns false if an update is
	 * forced, the cache file cannot be read or the script is not older than
	 * the cache file. With dependencies, returns true if none of them changed
	 * since the last update; otherwise returns true while the duration has
	 * not passed.
	 */
	private boolean isCacheValid(ExecutionContext context, long[] updateTime, FileService adapter) throws AdsConfigException {
		// An update expression that evaluates to 'true' in any letter case forces a refresh;
		// otherwise a missing or unreadable cache file counts as invalid.
		if (updateExpr == null || !updateExpr.evaluate(context).equalsIgnoreCase("true")) {
			try {
				updateTime[0] = adapter.lastModified(cacheFile);
			} 
			catch (Exception e) {
				return false;
			}
		} 
		else {
			return false;
		}

		// A script changed at or after the cache time makes the cache stale; for example, script
		// and cache both at 1000 ms fails this check.
		if (new File(scriptPath).lastModified() >= updateTime[0]) {
			return false;
		}

		if (dependencyExpr != null) {
			String dep = dependencyExpr.evaluate(context);
			
			// An empty dependency list is a configuration error, not a stale cache.
			if (StringUtils.isEmpty(dep)) {
				throw new AdsConfigException(getName(),
						"The dependency list should not be empty.");
			}

			boolean recur = false;
			
			if (recurseDepExpr != null && StringUtils.toBoolean(recurseDepExpr.evaluate(context), false)) 
			{
						recur = true;
			}

			return !isDependencyStale(updateTime[0], dep, recur, adapter);
		}

		// With 5 minutes the limit is 300000 ms, so a cache written 299999 ms ago is valid and one
		// written 300000 ms ago is not; a timestamp in the future counts as invalid.
		return (updateTime[0] <= System.currentTimeMillis())
				&& ((System.currentTimeMillis() - updateTime[0]) < (durationMinutes * 60L * 1000L));
	}

	/**
	 * Check the comma separated dependencies. Returns true if any of them was
	 * modified after the last update.
	 */
	private boolean isDependencyStale(long lastUpdate, String fileNames, boolean recurse, FileService adapter) throws AdsConfigException {
		// Names are split on commas, so 'a.xml,b.xml' gives two entries checked in order, and the
		// first stale one ends the loop.
		Vector dependencies = ScriptUtil.split(fileNames, ",");

		for (int f = 0; f < dependencies.size(); f += 1) {
			String file = (String) dependencies.elementAt(f);

			try {
				// Only the local file service can walk folders; other services get one timestamp
				// check per name and reject recursion.
				if (adapter instanceof LocalFileService) {
					if (isDirStale(lastUpdate, file, recurse, (LocalFileService) adapter))
					{
						return true;
					}
				} 
				else 
				{
					if (recurse) 
					{
						throw new AdsConfigException(getName(), "File service does not support Recurse Dependency mode. " + adapter.toString());
					}
					if (adapter.lastModified(file) > lastUpdate) 
					{
						return true;
					}
				}
			}
			catch (Exception e) {
				// Any failure, including the recursion rejection above, is rethrown as a
				// configuration error that names the dependency.
				throw new AdsConfigException(getName(),
						"Could not check the last modified time for the dependency: "
								+ file + ". The error was " + ErrorUtil.describe(e));
			}
		}

		return false;
	}

	/**
	 * Returns true if the folder or a file in it was modified after the last
	 * update. Subfolders are only checked when recursing.
	 */
	private boolean isDirStale(long lastUpdate, String dir, boolean recurse, LocalFileService adapter) throws IOException, AdsConfigException
	{
		if (adapter.lastModified(dir) > lastUpdate) {
			return true;
		}

		// A path that is not a folder stops after the timestamp check above; for a folder, each
		// listed entry is checked.
		if (StringUtils.matchesText(adapter.getType(dir, ""), "dir")) {
			FileEntry[] files = adapter.list(dir, "*", "");

			// A null listing is treated as empty.
			for (int q = 0; files != null && q < files.length; q += 1) {
				String file = files[q].getPath();
				
				if (StringUtils.matchesText(adapter.getType(file, ""), "dir")) {
					if (recurse) {
						if (isDirStale(lastUpdate, file, recurse, adapter)) {
							return true;
						}
					}
				} else if (adapter.lastModified(file) > lastUpdate) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Copy the contents of the cache file to the context. Write the streams
	 * directly without interpreting them as XML. This is for files like .rst
	 * and .aspx
	 */
	private void copyCacheToOutput(ExecutionContext context, FileService adapter) {
		InputStream in = null;
		
		try {
			// 204800-byte buffer; only the len bytes read on each pass are written.
			byte[] b = new byte[204800];
			int len = 0;
			in = adapter.open(cacheFile, "r", false);
	
			while ((len = in.read(b)) != -1) {
				context.getOutput().write(b, 0, len);
			}
			// Set only after the whole copy; a read or write error leaves it false and is
			// swallowed, even if part of the file was already written.
			written = true;
		}
		catch (Exception e) {
		}
		finally {
			try {
				if (in != null)
					in.close();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Copy the contents of the cache file to the context through an XML
	 * writer.
	 */
	private void copyCacheToXml(ExecutionContext context, FileService adapter) {
		InputStream in = null;
		XmlCacheWriter xmlWriter = new XmlCacheWriter( context);
		
		try {
			byte[] b = new byte[204800];
			int len = 0;
			in = adapter.open(cacheFile, "r", false);

			while ((len = in.read(b)) != -1) {
				// Each chunk is decoded to text on its own before it goes to the XML writer.
				xmlWriter.write(ByteUtil.decode(b, 0, len));
			}
			written = true;
		}
		catch (Exception e) {
		}
		finally {
			try {
				if (in != null)
					in.close();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Run the script when a runtime is present. Always returns true.
	 */
	private boolean refreshCache(ExecutionContext context, String fileName, long lastModified) {
		// Runs the script named by the cache file expression when a script runtime exists.
		if (ScriptRuntime.current() != null) {
			ScriptUtil.runScript(context, fileName);
			return true;
		} else
		{
			return true;
		}
	}

	/**
	 * Whether the result was cached.
	 */
	public boolean isWritten() {
		return written;
	}

	/**
	 * Commit the write to the cache.
	 */
	public void commitOnSuccess(ExecutionContext context, Exception e) {
		try {
			// Commits only when process installed a writer and the script ended without an
			// exception; commit errors are logged, not thrown.
			if (cacheWriter != null && e == null) {
				cacheWriter.commit();
			}
		} catch (Exception er) {
			context.log.error("Could not write to the cache.", er);
		}
	}

	public String getName() {
		return cacheName;
	}

	/**
	 * Replaces the path taken from the source; process uses it for the .rst/.aspx check, and
	 * isCacheValid uses it for the script timestamp.
	 */
	public void setScriptPath(String path) {
		scriptPath = path;
	}
}
