package BrateVia;

/** Base of the library's components: the FIPS switch and the settings hooks. */
public abstract class AbstractRandom
{
	public static final byte[] EMPTY_BYTES = new byte[0];

	/** Process-wide: set through any component's UseFIPSCompliantAPI setting. */
	public static boolean fipsMode = false;

	protected boolean useFipsCompliantApi = fipsMode;

	protected final Object owner;

	protected AbstractRandom(Object owner)
	{
		this.owner = owner;
	}

	public static Thread newThread(Runnable task)
	{
		return new Thread(task);
	}

	/** Resets the settings kept in this base. */
	protected void resetOptions(boolean fromGlobal)
	{
		if (fromGlobal)
			useFipsCompliantApi = fipsMode;
	}

	/** Reads or writes one setting; subclasses handle theirs first. */
	protected String getParameter(ParameterSet ps) throws EdiException
	{
		return getOrSetOption(ps);
	}

	protected String getOrSetOption(ParameterSet ps) throws EdiException
	{
		if (ps.matches("UseFIPSCompliantAPI"))
		{
			if (ps.isQuery())
				return "" + useFipsCompliantApi;
			fipsMode = useFipsCompliantApi = ps.getBoolean();
			return "";
		}
		throw new EdiException(100, "Unknown setting: " + ps.getName());
	}
}
