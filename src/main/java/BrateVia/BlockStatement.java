package BrateVia;

import java.util.List;

/** A named group of values: a function call (FunctionStatement) or the block that holds a WHERE. */
public class BlockStatement extends Expression {
    private final List<AbstractValue> children;

    public BlockStatement(String name, List<AbstractValue> children) {
        super(name, null, false);
        this.children = children;
    }

    public List<AbstractValue> getChildren() {
        return children;
    }

    public List<AbstractValue> getItems() {
        return children;
    }

    public List<AbstractValue> getStatements() {
        return children;
    }

    @Override
    public Object clone() {
        return new BlockStatement(getName(), new ItemList<AbstractValue>(children));
    }
}
