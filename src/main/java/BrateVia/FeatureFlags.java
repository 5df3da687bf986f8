package BrateVia;

import java.util.BitSet;

/** Switches of behaviour, by number.  0: the OData writers leave the response status alone. */
public class FeatureFlags
{
    private static final BitSet flags = new BitSet();

    public static synchronized boolean isEnabled(int flag)
    {
        return flags.get(flag);
    }

    public static synchronized void setEnabled(int flag, boolean enabled)
    {
        flags.set(flag, enabled);
    }
}
