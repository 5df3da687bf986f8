package BrateVia;

/** Where a running script's errors go: the process's connection log, when one is installed. */
public class ScriptLog
{
	public void error(String message, Exception e)
	{
		ConnectionLog log = ConnectionLog.getLogger();
		if (log != null) log.log(message + " " + StringUtils.getMessage(e));
	}
}
