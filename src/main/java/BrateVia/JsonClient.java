package BrateVia;

/** RequestExecutor as an HTTP client, under the name some callers use. */
public class JsonClient extends RequestExecutor
{
}
