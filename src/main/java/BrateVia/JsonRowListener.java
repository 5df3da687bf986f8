package BrateVia;

/** Operation under the name some implementers use. */
public interface JsonRowListener extends Operation
{
}
