package BrateVia;

/** JsonPagedDataHandler under the name some operations extend. */
public class RestOperation extends JsonPagedDataHandler
{
}
