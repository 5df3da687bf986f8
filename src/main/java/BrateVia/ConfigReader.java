package BrateVia;

/** ParamUtil under its other name. */
public class ConfigReader extends ParamUtil
{
}
