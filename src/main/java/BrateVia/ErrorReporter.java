package BrateVia;

/** Reports an error that the driver goes on past: it is written to the driver's log. */
public class ErrorReporter
{
	public static void report(Throwable e)
	{
		DriverLog.log("Ignored: " + StringUtils.getMessage(e));
	}
}
