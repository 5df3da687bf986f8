package BrateVia;

/** Executable under the name some implementers use. */
public interface ExecutableOperation extends Executable
{
}
