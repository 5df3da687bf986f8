package BrateVia;

/** An operation being run, on the runtime's operation stack. */
public class OperationFrame
{
    private final OperationInfo operation;

    public OperationFrame(OperationInfo operation)
    {
        this.operation = operation;
    }

    public OperationInfo getOperation()
    {
        return operation;
    }
}
