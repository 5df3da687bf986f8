package BrateVia;

/** The Graph API usage last seen for an access token, and when the last call was made. */
public class ThrottleState
{
	/**
	 * The last usage figure read for the token, as a percentage.
	 */
	public double callPercentage;
	public DateTimeValue lastCall;
}
