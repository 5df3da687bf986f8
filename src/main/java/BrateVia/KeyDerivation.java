package BrateVia;

/** HmacUtil under the name some callers use. */
public class KeyDerivation extends HmacUtil
{
}
