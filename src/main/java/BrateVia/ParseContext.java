package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** What the statements of one parse share: the SQL text and the parameters met, in order. */
public class ParseContext {
    private final String text;
    private final List<ParameterStatement> parameters = new ArrayList<ParameterStatement>();
    private int positional;

    public ParseContext(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public List<ParameterStatement> getParameters() {
        return parameters;
    }

    /** A new parameter: name null for ?, else the name without @. */
    ParameterStatement addParameter(String name) {
        ParameterStatement p = new ParameterStatement(name, name == null ? ++positional : 0);
        parameters.add(p);
        return p;
    }
}
