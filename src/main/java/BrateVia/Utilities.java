package BrateVia;

/** ParamUtil under its other name. */
public class Utilities extends ParamUtil
{
}
