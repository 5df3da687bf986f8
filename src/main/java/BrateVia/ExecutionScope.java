package BrateVia;

/** RequestContext under the name the service document uses (for ExecutionScope.current()). */
public class ExecutionScope extends RequestContext
{
}
