package BrateVia;

/** ScriptTag under its other name. */
public interface Tag extends ScriptTag
{
}
