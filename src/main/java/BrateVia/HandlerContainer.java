package BrateVia;

/** Operation under the name some implementers use. */
public interface HandlerContainer extends Operation
{
}
