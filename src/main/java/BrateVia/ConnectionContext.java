package BrateVia;

import java.util.TreeMap;

/** Named values (properties, parameter values) that terms are resolved against; names ignore case. */
public class ConnectionContext extends TreeMap<String, Object> {
    private boolean caseSensitive;

    public ConnectionContext() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
