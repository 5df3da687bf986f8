package BrateVia;

import java.util.Hashtable;
import java.util.Stack;
import java.util.TreeSet;

/** What a script runs with: the operations by name, the stack of running ones and the options set. */
public class OperationRuntime
{
    public final Stack<OperationFrame> operationStack = new Stack<OperationFrame>();
    public final Hashtable<String, OperationInfo> operations = new Hashtable<String, OperationInfo>();
    public final TreeSet<String> options = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
}
