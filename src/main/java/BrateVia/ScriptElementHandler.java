package BrateVia;

/** ScriptTag under its other name. */
public interface ScriptElementHandler extends ScriptTag
{
}
